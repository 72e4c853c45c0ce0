/*
 * Pairs an executor with a target object and a lock made for each instance, and tags the pair by
 * constructor: kind 1 when the target is a TaskRunner, kind 0 when it is a TaskFinishedListener.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class ExecutorTaskCallback {
    public final int kind;
    public final Object lock;

    public final Executor executor;
    public final Object target;

    public ExecutorTaskCallback(Executor executor, TaskRunner taskRunner) {
        this.kind = 1;
        this.lock = new Object();
        this.executor = executor;
        this.target = taskRunner;
    }

    public ExecutorTaskCallback(Executor executor, TaskFinishedListener runner) {
        this.kind = 0;
        this.lock = new Object();
        this.executor = executor;
        this.target = runner;
    }
}
