package unnamed;

import androidx.work.Logger;

/** Holds work back until its start time, then hands it to the scheduler a. */
public class ud {
    public static final String e = Logger.tagWithPrefix("DelayedWorkTracker");
    public final Scheduler a;

    public ud(Scheduler a) {
        this.a = a;
    }

    /** Schedules work now. */
    public interface Scheduler {
        void c(oh0 spec);
    }
}
