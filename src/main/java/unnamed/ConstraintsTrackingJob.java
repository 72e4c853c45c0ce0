/*
 * An immutable bundle of what one tracking job needs: an untyped tracker and listener, the work
 * spec and a TaskDispatcher.
 */
package unnamed;

import androidx.work.impl.model.WorkSpec;

/** The job that watches the constraints of one work spec for a listener. */
public class ConstraintsTrackingJob {
    public final Object tracker;
    public final WorkSpec spec;
    public final TaskDispatcher dispatcher;
    public final Object listener;

    public ConstraintsTrackingJob(Object tracker, WorkSpec spec, TaskDispatcher dispatcher, Object listener) {
        this.tracker = tracker;
        this.spec = spec;
        this.dispatcher = dispatcher;
        this.listener = listener;
    }
}
