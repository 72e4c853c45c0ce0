/*
 * Serves as both a peer identity and a small debug logger. Both constructors set uuid and tag to
 * the same string. equals, hashCode and toString depend on uuid alone, so instances that differ
 * only in kind still compare equal.
 */
package unnamed;

/**
 * A Pair and Share peer, named by its uuid (tag is the same uuid); or, made from a tag alone, a
 * logger that writes debug lines under that tag.
 */
public final class CallbackLogger {
    public final String uuid;
    public final String tag;
    public final int kind;

    public CallbackLogger(String uuid, int kind) {
        this.uuid = uuid;
        this.tag = uuid;
        this.kind = kind;
    }

    public CallbackLogger(String tag) {
        this.uuid = tag;
        this.tag = tag;
        this.kind = 0;
    }

    /**
     * Writes at debug level through android.util.Log, using tag.
     */
    public final void debug(String message) {
        android.util.Log.d(tag, message);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CallbackLogger && java.util.Objects.equals(uuid, ((CallbackLogger) other).uuid);
    }

    @Override
    public int hashCode() {
        // A null uuid hashes to 0, which matches equals, because Objects.equals treats two nulls
        // as equal.
        return uuid == null ? 0 : uuid.hashCode();
    }

    @Override
    public String toString() {
        return uuid;
    }
}
