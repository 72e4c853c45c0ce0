/*
 * Holds two EventStore instances for upload work: eventStore for the events and metricsCounter for
 * counting dropped ones, both fixed at construction.
 */
package unnamed;

/** Uploads stored transport events; holds the event store and the store counting dropped events. */
public final class UploadWorker {
    public final EventStore eventStore;
    public final EventStore metricsCounter;

    public UploadWorker(EventStore eventStore, EventStore metricsCounter) {
        this.eventStore = eventStore;
        this.metricsCounter = metricsCounter;
    }
}
