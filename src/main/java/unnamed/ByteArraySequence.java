/*
 * Wraps a byte array as a ByteSequence whose size is the array length and whose offset is always
 * zero.
 */
package unnamed;

/** A byte sequence over a whole array, which it never changes. */
public final class ByteArraySequence extends ByteSequence {
    /**
     * A shared zero-length instance, so its size is 0.
     */
    public static final ByteArraySequence EMPTY = new ByteArraySequence(new byte[0]);

    public final byte[] bytes;

    public ByteArraySequence(byte[] bytes) {
        this.bytes = bytes;
    }

    public int offset() {
        return 0;
    }

    @Override
    public int size() {
        return bytes.length;
    }
}
