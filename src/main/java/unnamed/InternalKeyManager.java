/*
 * An abstract base that each key type subclasses. getKeyType names the type. The nested factory
 * turns serialized formats into new keys in three steps: parse, validate and create.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.util.Map;

/**
 * Manages the keys of one key type: primitiveFactories maps each primitive class it can make to
 * its factory, and keyFactory() makes new keys from a key format.
 */
public abstract class InternalKeyManager {
    /**
     * Keyed by the primitive class. The factory values are untyped, so callers cast them.
     */
    public final Map<Class<?>, Object> primitiveFactories;

    protected InternalKeyManager(Map<Class<?>, Object> primitiveFactories) {
        this.primitiveFactories = primitiveFactories;
    }

    public abstract String getKeyType();

    public abstract KeyFormatFactory keyFactory();

    /** Parses and checks a key format, and makes a key from it. */
    public abstract static class KeyFormatFactory {
        /**
         * Throws InvalidProtoException when the bytes are not a valid format message.
         */
        public abstract MessageBase parseKeyFormat(ByteSequence format) throws InvalidProtoException;

        /**
         * Refuses a format by throwing GeneralSecurityException and returns nothing on success.
         */
        public abstract void validateKeyFormat(MessageBase format) throws GeneralSecurityException;

        public abstract MessageBase createKey(MessageBase format) throws GeneralSecurityException;
    }
}
