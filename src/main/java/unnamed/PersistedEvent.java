/*
 * An immutable triple that bundles a stored id with the transport context and event data read back
 * with it.
 */
package unnamed;

/** An event as stored by EventStore: its row id, transport context and data. */
public final class PersistedEvent {
    public final long id;
    public final TransportContext context;
    public final EventData event;

    public PersistedEvent(long id, TransportContext context, EventData event) {
        this.id = id;
        this.context = context;
        this.event = event;
    }
}
