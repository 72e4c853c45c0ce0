/*
 * Holds an event payload alongside string metadata; adding metadata never changes an existing
 * event but builds a new one that shares the same payload array.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * A datatransport event: its payload and the metadata backends add to it.
 */
public final class TransportEvent {
    public final byte[] payload;
    public final Map<String, String> metadata;

    public TransportEvent(byte[] payload) {
        this(payload, new HashMap<String, String>());
    }

    private TransportEvent(byte[] payload, Map<String, String> metadata) {
        this.payload = payload;
        this.metadata = metadata;
    }

    /** A copy of this event with one more metadata entry. */
    public final TransportEvent withMetadata(String key, String value) {
        // Copying first leaves the original map unchanged; a repeated key replaces the old value
        // only in the copy.
        Map<String, String> copy = new HashMap<>(metadata);
        copy.put(key, value);
        return new TransportEvent(payload, copy);
    }
}
