package unnamed;

import java.util.concurrent.ConcurrentLinkedQueue;

/** Runs queued tasks on dispatcher f, a limited number at a time. */
public class er {
    public final wb f;
    public final ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue();

    public er(wb f) {
        this.f = f;
    }

    /** The next queued task, or null when the queue is empty. */
    public Runnable b0() {
        return (Runnable) queue.poll();
    }
}
