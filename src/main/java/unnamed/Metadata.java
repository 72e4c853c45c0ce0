/*
 * Immutable key/value pair for one event_metadata entry; either field may be null.
 */
package unnamed;

/** One event_metadata row: a name and value of an event. */
public final class Metadata {
    public final String key;
    public final String value;

    public Metadata(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
