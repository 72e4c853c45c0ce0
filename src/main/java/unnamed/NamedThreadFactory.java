/*
 * Creates threads named from one of two fixed prefixes plus a counter that belongs to this
 * factory. Each thread from one factory therefore gets a distinct, increasing name.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory
{
    public final boolean useWorkManagerPrefix;
    public final AtomicInteger threadCounter;

    public NamedThreadFactory(final boolean useWorkManagerPrefix) {
        this.useWorkManagerPrefix = useWorkManagerPrefix;
        this.threadCounter = new AtomicInteger(0);
    }

    @Override
    public final Thread newThread(final Runnable runnable) {
        // Throws NullPointerException on a null runnable before a thread is built.
        runnable.getClass();
        String prefix;
        if (this.useWorkManagerPrefix) {
            prefix = "WM.task-";
        }
        else {
            prefix = "androidx.work-";
        }
        // incrementAndGet starts at 1, so the first two threads are named WM.task-1 and WM.task-2.
        // The atomic counter keeps names distinct across concurrent calls.
        return new Thread(runnable, prefix + this.threadCounter.incrementAndGet());
    }
}
