/*
 * A base for reading and writing list fields of a message by memory offset. The direct and unsafe
 * accessors are built once and shared.
 */
package unnamed;

import java.util.List;

public abstract class ListFieldSchema {
    public static final DirectMemoryAccessor directAccessor = new DirectMemoryAccessor();
    public static final UnsafeMemoryAccessor2 unsafeAccessor = new UnsafeMemoryAccessor2();

    public abstract void putObject(long offset, Object value);

    public abstract void copyObject(long offset, Object source, Object target);

    public abstract List getObjectList(long offset, Object value);
}
