/*
 * Immutable fields hold a transport event; its metadata is extended only by copying it into a
 * builder.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/** A stored transport event: its transport name, payload and metadata. */
public final class EventData {
    public final String transportName;
    public final byte[] payload;
    public final Map<String, String> metadata;

    public EventData(String transportName, byte[] payload, Map<String, String> metadata) {
        this.transportName = transportName;
        this.payload = payload;
        this.metadata = metadata;
    }

    /** A builder holding this event's values, to add metadata to. */
    public EventBuilder toBuilder() {
        // The map is copied, so metadata added through the builder never changes this event; the
        // payload array itself is shared.
        return new EventBuilder(transportName, payload, new HashMap<>(metadata));
    }
}
