/*
 * Keeps task failures away from the wrapped executor's threads by wrapping each task before
 * handing it over.
 */
package unnamed;

import java.util.concurrent.Executor;

/** An executor that runs each task on the wrapped executor and logs, not throws, its failures. */
public final class ExecutorWrapper implements Executor {
    public static final ClassLogger log = new ClassLogger(ExecutorWrapper.class);
    public final Executor executor;

    public ExecutorWrapper(Executor executor) {
        this.executor = executor;
    }

    public ExecutorWrapper(int kind, Executor executor) {
        this(executor);
    }

    @Override
    public final void execute(final Runnable task) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Only Exception is caught, so an Error thrown by the task still propagates;
                // execute itself can still throw whatever the wrapped executor throws when it
                // refuses a task.
                try {
                    task.run();
                } catch (Exception e) {
                    log.errorWithException("Background execution failure.", e);
                }
            }
        });
    }
}
