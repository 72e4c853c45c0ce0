/*
 * Static message helpers: a shared UTF-8 charset and empty byte array, a null check, folding a
 * long into an int hash, and merging two messages through a ParentHolder obtained from the first.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public abstract class ProtoUtil {
    public static final Charset UTF_8;
    public static final byte[] EMPTY_BYTES;

    static {
        Charset.forName("ISO-8859-1");
        UTF_8 = Charset.forName("UTF-8");
        EMPTY_BYTES = new byte[0];
        ByteBuffer.wrap(EMPTY_BYTES);
        if (0 - 0 + 0 > Integer.MAX_VALUE) {
            try {
                throw MessageParseException.create();
            } catch (MessageParseException error) {
                throw new IllegalArgumentException(error);
            }
        }
    }

    public static void checkNotNull(Object object, String message) {
        if (object == null) {
            io.sentry.z1.i(message);
        }
    }

    public static int hashLong(long value) {
        // XORs the high 32 bits into the low 32 bits, e.g. 2^32 + 1 gives 1 ^ 1 = 0 after the
        // cast.
        return (int) (value ^ (value >>> 32));
    }

    public static Scope mergeMessages(Object source, Object builder) {
        // The holder from dynamicMethod(5) first takes source's contents; builder is merged on top
        // only when it is an instance of the holder's default-instance class, so its values
        // override those of source.
        Scope parent = (Scope) source;
        ParentHolder buildHolder = (ParentHolder) parent.dynamicMethod(5);
        buildHolder.mergeFrom(parent);
        BinaryMessage msg = (BinaryMessage) builder;
        if (buildHolder.defaultInstance.getClass().isInstance(msg)) {
            Scope built = (Scope) msg;
            buildHolder.mergeFrom(built);
            return buildHolder.build();
        }
        // Mismatched message types are reported here, and null is returned if that call comes
        // back.
        MultiHandler.throwIllegalArgumentMessage("mergeFrom(MessageLite) can only merge messages of the same type.");
        return null;
    }
}
