/*
 * scheduleNext takes the head of the queue, records it as active and hands it to executor.
 * scheduleNext does not take lock itself.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/** Runs its tasks one after another on executor; lock guards the queue and scheduleNext() starts the next task. */
public class SerialExecutorImpl {
    public final Object lock = new Object();
    public final ArrayDeque queue = new ArrayDeque();
    public final Executor executor;
    public Runnable active;

    public SerialExecutorImpl(Executor executor) {
        this.executor = executor;
    }

    public void scheduleNext() {
        Runnable next = (Runnable) queue.poll();
        // active is set even when the queue is empty; null then marks that no task is running.
        active = next;
        if (next != null) {
            executor.execute(next);
        }
    }
}
