/*
 * Immutable scheduling values for one priority. flags is kept as given rather than copied, so
 * later changes to the caller's set show through.
 */
package unnamed;

import java.util.Set;

/** Scheduling of one event priority: base delay, longest allowed delay and required conditions. */
public final class PriorityConfig {
    public final long delta;
    public final long maxAllowedDelay;
    public final Set flags;

    public PriorityConfig(long delta, long maxAllowedDelay, Set flags) {
        this.delta = delta;
        this.maxAllowedDelay = maxAllowedDelay;
        this.flags = flags;
    }
}
