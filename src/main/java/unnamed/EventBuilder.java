/*
 * Mutable staging for an event: metadata is added in place, then build wraps the same payload and
 * map into a new EventData.
 */
package unnamed;

import java.util.Map;

/** Builds an EventData; see EventData.toBuilder. */
public final class EventBuilder {
    public final String transportName;
    public final byte[] payload;
    public final Map<String, String> metadata;

    public EventBuilder(String transportName, byte[] payload, Map<String, String> metadata) {
        this.transportName = transportName;
        this.payload = payload;
        this.metadata = metadata;
    }

    public void addMetadata(String key, String value) {
        // Writes into the map passed to the constructor, so the source event's map stays untouched
        // when that map is a copy.
        metadata.put(key, value);
    }

    public EventData build() {
        return new EventData(transportName, payload, metadata);
    }
}
