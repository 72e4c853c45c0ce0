/*
 * A mutable key-data message whose static setters change the instance they are given, used through
 * Builder. To leave an earlier built message unchanged, call copyOnWrite before each setter on
 * builder.instance.
 */
package unnamed;

/** A key's type URL, its serialized key and the kind of its material. */
public final class KeyDataProto {
    /**
     * Defaults are an empty URL, empty bytes and unknown material, so a fresh instance has no null
     * fields.
     */
    public String typeUrl = "";
    public ByteSequence value = ByteArraySequence.EMPTY;
    public KeyMaterialKind keyMaterialType = KeyMaterialKind.UNKNOWN_KEYMATERIAL;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static void setTypeUrl(KeyDataProto data, String typeUrl) {
        data.typeUrl = typeUrl;
    }

    public static void setValue(KeyDataProto data, ByteSequence value) {
        data.value = value;
    }

    public static void setKeyMaterialType(KeyDataProto data, KeyMaterialKind kind) {
        data.keyMaterialType = kind;
    }

    /**
     * A shallow copy: the new message shares the same ByteSequence object.
     */
    private KeyDataProto copy() {
        KeyDataProto copy = new KeyDataProto();
        copy.typeUrl = typeUrl;
        copy.value = value;
        copy.keyMaterialType = keyMaterialType;
        return copy;
    }

    /** Builds a KeyDataProto; instance is copied before a change once it has been built. */
    public static final class Builder {
        public KeyDataProto instance = new KeyDataProto();
        private boolean built;

        /**
         * After build, the next call swaps in a copy and clears built. Later calls before another
         * build copy nothing.
         */
        public void copyOnWrite() {
            if (built) {
                instance = instance.copy();
                built = false;
            }
        }

        /**
         * Returns the same instance, not a copy, and only marks it so the next change copies
         * first.
         */
        public KeyDataProto build() {
            built = true;
            return instance;
        }
    }
}
