/*
 * An immutable holder of a context, two SchedulerClock instances (one per time base) and a kind
 * tag that this class never reads.
 */
package unnamed;

import android.content.Context;

/** Makes the creation context: the application context with a wall clock and a monotonic clock. */
public final class ContextFactory {
    public final Context context;
    public final SchedulerClock wallClock;
    public final SchedulerClock monotonicClock;
    public final int kind;

    public ContextFactory(Context context, SchedulerClock wallClock, SchedulerClock monotonicClock, int kind) {
        this.context = context;
        this.wallClock = wallClock;
        this.monotonicClock = monotonicClock;
        this.kind = kind;
    }
}
