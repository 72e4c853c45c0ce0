/*
 * An immutable holder of one limit, fixed at construction.
 */
package unnamed;

/** Limits of the EventStore. */
public final class StoreConfig {
    /** Most events loaded for one upload. */
    public final int maxEvents;

    public StoreConfig(int maxEvents) {
        this.maxEvents = maxEvents;
    }
}
