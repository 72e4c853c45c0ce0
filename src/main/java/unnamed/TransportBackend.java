/*
 * A single method that returns an event, possibly changed, for the one given.
 */
package unnamed;

/**
 * A datatransport backend, registered in EventScheduler.backendRegistry under its name.
 */
public interface TransportBackend {
    TransportEvent decorate(TransportEvent event);
}
