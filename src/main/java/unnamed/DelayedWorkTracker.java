/*
 * Keeps the scheduler that delayed work is handed to. TAG gets WorkManager's log prefix through
 * Logger.tagWithPrefix.
 */
package unnamed;

import androidx.work.Logger;
import androidx.work.impl.Scheduler;

/** Holds work back until its start time, then hands it to the immediate scheduler. */
public class DelayedWorkTracker {
    public static final String TAG = Logger.tagWithPrefix("DelayedWorkTracker");
    public final Scheduler immediateScheduler;

    public DelayedWorkTracker(Scheduler immediateScheduler) {
        this.immediateScheduler = immediateScheduler;
    }
}
