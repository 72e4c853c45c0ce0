/*
 * A mutable key entry of a keyset. Its static setters change the instance they are given. Builder
 * hands out one instance and copies it on the first copyOnWrite after build. A new key has status
 * 0, key id 0 and an unknown prefix until the setters run.
 */
package unnamed;

/** One key of a keyset: its data, status (1 enabled), id and output prefix. */
public final class KeysetKey {
    /**
     * setEnabledStatus writes this value, and nothing here writes any other status.
     */
    public static final int STATUS_ENABLED = 1;

    public KeyDataProto keyData;
    public int status;
    public int keyId;
    public PrefixType outputPrefixType = PrefixType.UNKNOWN_PREFIX;

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Returns the same keyId field that setKeyId writes.
     */
    public int keyId() {
        return keyId;
    }

    public static void setKeyData(KeysetKey key, KeyDataProto keyData) {
        key.keyData = keyData;
    }

    public static void setKeyId(KeysetKey key, int keyId) {
        key.keyId = keyId;
    }

    public static void setEnabledStatus(KeysetKey key) {
        key.status = STATUS_ENABLED;
    }

    public static void setOutputPrefixType(KeysetKey key, PrefixType type) {
        key.outputPrefixType = type;
    }

    /**
     * A shallow copy: both keys share one KeyDataProto, so a change to that data shows in both.
     */
    private KeysetKey copy() {
        KeysetKey copy = new KeysetKey();
        copy.keyData = keyData;
        copy.status = status;
        copy.keyId = keyId;
        copy.outputPrefixType = outputPrefixType;
        return copy;
    }

    /** Builds a KeysetKey; instance is copied before a change once it has been built. */
    public static final class Builder {
        public KeysetKey instance = new KeysetKey();
        private boolean built;

        /**
         * Call this before each setter on instance after a build, so the key already returned by
         * build stays as it was.
         */
        public void copyOnWrite() {
            if (built) {
                instance = instance.copy();
                built = false;
            }
        }

        /**
         * Returns the live instance, not a copy.
         */
        public KeysetKey build() {
            built = true;
            return instance;
        }
    }
}
