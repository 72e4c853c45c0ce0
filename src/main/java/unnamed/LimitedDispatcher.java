/*
 * Holds a lock-free queue of tasks next to the dispatcher, and hands them out one by one.
 */
package unnamed;

import java.util.concurrent.ConcurrentLinkedQueue;

/** Runs queued tasks on dispatcher, a limited number at a time. */
public class LimitedDispatcher {
    public final TaskDispatcher dispatcher;
    /**
     * Unbounded and lock-free, so threads can offer and poll at once. The raw type means it holds
     * Runnables only by convention.
     */
    public final ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue();

    public LimitedDispatcher(TaskDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /** The next queued task, or null when the queue is empty. */
    public Runnable obtainTaskOrDeallocateWorker() {
        // Removes the task it returns, so each task is handed out once.
        return (Runnable) queue.poll();
    }
}
