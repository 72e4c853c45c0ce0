/*
 * Factory for ConstraintsTrackingJob. listen only forwards its four arguments, so any start-up
 * work lies in that class's constructor.
 */
package unnamed;

import androidx.work.impl.model.WorkSpec;

/** Starts watching work constraints. */
public final class WorkConstraintsTrackerKt {
    private WorkConstraintsTrackerKt() {
    }

    /** Starts the job that watches the constraints of spec on dispatcher and tells listener. */
    public static ConstraintsTrackingJob listen(Object tracker, WorkSpec spec, TaskDispatcher dispatcher, Object listener) {
        return new ConstraintsTrackingJob(tracker, spec, dispatcher, listener);
    }
}
