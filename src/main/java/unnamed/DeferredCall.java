/*
 * A Runnable that stores three untyped arguments and a kind. When run, it casts them to the types
 * its kind needs.
 */
package unnamed;

/**
 * A call run later, by kind: 0 persists a decorated datatransport event (scheduler, context, event),
 * run inside the scheduler's guard; 1 is a work runner launch (coroutine context, start mode,
 * RunnerBlock), started by FutureUtils.launch.
 */
public final class DeferredCall implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public DeferredCall(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Any kind other than 0 is treated as the runner launch. That branch uses only third, so
        // first and second play no part in it.
        if (kind == 0) {
            ((EventScheduler) first).persist((TransportContext) second, (TransportEvent) third);
        } else {
            ((RunnerBlock) third).run();
        }
    }
}
