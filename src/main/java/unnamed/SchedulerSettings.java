/*
 * Holds final references to the clock and a raw Map; the map is stored as passed, not copied.
 */
package unnamed;

import java.util.Map;

/** The event scheduler's clock and its per-priority configuration. */
public final class SchedulerSettings {
    public final SchedulerClock clock;
    public final Map values;

    public SchedulerSettings(SchedulerClock clock, Map values) {
        this.clock = clock;
        this.values = values;
    }
}
