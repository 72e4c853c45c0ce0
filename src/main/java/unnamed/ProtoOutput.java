/*
 * Encodes into a caller-supplied array, checking bounds against limit rather than the array
 * length. Any write that would pass limit throws IOException.
 */
package unnamed;

import java.io.IOException;

/**
 * Writes the protobuf wire format into a byte array, from position up to limit. wrapper is the
 * holder that writes nested messages through this output.
 */
public final class ProtoOutput {
    public final byte[] buffer;
    public int position;
    public final int limit;
    public ValueHolder wrapper;

    public ProtoOutput(int size, byte[] buffer) {
        this.buffer = buffer;
        this.position = 0;
        this.limit = size;
    }

    public void writeTag(int fieldNumber, int wireType) throws IOException {
        // The tag is the field number shifted left three bits, with the wire type in the low bits;
        // field 2 with type 0 gives 16, written as byte 0x10.
        writeUInt32NoTag((fieldNumber << 3) | wireType);
    }

    /** Writes the value as an unsigned varint: seven bits a byte, low bits first. */
    public void writeUInt32NoTag(int value) throws IOException {
        // 300 writes 0xAC then 0x02. Negative ints keep their top bit, so they always take five
        // bytes.
        while ((value & ~0x7f) != 0) {
            writeByte((byte) ((value & 0x7f) | 0x80));
            value >>>= 7;
        }
        writeByte((byte) value);
    }

    public void write(byte[] value, int offset, int length) throws IOException {
        // The whole length is checked before copying, so a failed write leaves position unchanged.
        if (length > limit - position) {
            throw outOfSpace();
        }
        System.arraycopy(value, offset, buffer, position, length);
        position += length;
    }

    private void writeByte(byte value) throws IOException {
        if (position >= limit) {
            throw outOfSpace();
        }
        buffer[position++] = value;
    }

    private IOException outOfSpace() {
        return new IOException("Out of space: position=" + position + ", limit=" + limit);
    }
}
