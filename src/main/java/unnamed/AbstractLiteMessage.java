/*
 * Holds the read position of one flat-buffer table for subclasses that read its fields.
 */
package unnamed;

import java.nio.ByteBuffer;

/** Base of a flat-buffer table read in place: the buffer, the table start, its vtable start and the vtable size. */
public abstract class AbstractLiteMessage {
    public ByteBuffer buffer;
    public int start;
    public int table;
    public int value;
}
