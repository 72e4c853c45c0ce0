package unnamed;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/** Runs its tasks one after another on executor; g guards the queue and a() starts the next task. */
public class b60 {
    public final Object g = new Object();
    public final ArrayDeque queue = new ArrayDeque();
    public final Executor executor;
    public Runnable active;

    public b60(Executor executor) {
        this.executor = executor;
    }

    public void a() {
        Runnable next = (Runnable) queue.poll();
        active = next;
        if (next != null) {
            executor.execute(next);
        }
    }
}
