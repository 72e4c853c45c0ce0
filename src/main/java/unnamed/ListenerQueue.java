/*
 * The lock guards the queue and the flushing flag. Listeners run outside it, each on its own
 * executor.
 */
package unnamed;

import java.util.ArrayDeque;

/**
 * The listeners of a task (ServerInfo in its task role). Each listener is queued with add; flush,
 * once the task is complete, hands the task to each queued listener once, on the listener's
 * executor, in the order they were queued.
 */
public final class ListenerQueue {
    private final Object lock = new Object();
    /**
     * Created on the first add, so a flush before any add finds null and returns.
     */
    private ArrayDeque<ExecutorTaskCallback> queue;
    private boolean flushing;

    public final void add(ExecutorTaskCallback callback) {
        synchronized (lock) {
            if (queue == null) {
                queue = new ArrayDeque<>();
            }
            queue.add(callback);
        }
    }

    public final void flush(ServerInfo task) {
        synchronized (lock) {
            // Returns at once when nothing was ever queued or another thread is already flushing.
            // That thread also drains callbacks added meanwhile.
            if (queue == null || flushing) {
                return;
            }
            flushing = true;
        }
        while (true) {
            final ExecutorTaskCallback callback;
            synchronized (lock) {
                // Each callback is removed before it runs, so one flush hands it the task once.
                callback = queue.poll();
                if (callback == null) {
                    flushing = false;
                    return;
                }
            }
            callback.executor.execute(() -> {
                // The target is called while holding callback.lock. A target that is not a
                // TaskFinishedListener gets nothing.
                synchronized (callback.lock) {
                    if (callback.target instanceof TaskFinishedListener) {
                        ((TaskFinishedListener) callback.target).onTaskFinished(task);
                    }
                }
            });
        }
    }
}
