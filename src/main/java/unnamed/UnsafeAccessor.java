/*
 * Wraps sun.misc.Unsafe for raw field and array access by offset. Int, long and Object reads and
 * writes and the offset queries go straight to Unsafe, while boolean, byte, float and double
 * access is left to subclasses. Offsets must come from objectFieldOffset, or from arrayBaseOffset
 * plus the index times arrayIndexScale.
 */
package unnamed;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

public abstract class UnsafeAccessor {
    public final Unsafe unsafe;

    public UnsafeAccessor(Unsafe unsafe) {
        this.unsafe = unsafe;
    }

    public abstract boolean getBoolean(long offset, Object target);
    public abstract void putBoolean(Object target, long offset, boolean value);
    public abstract byte getByte(long offset, Object target);
    public abstract void putByte(Object target, long offset, byte value);
    public abstract float getFloat(long offset, Object target);
    public abstract void putFloat(Object target, long offset, float value);
    /**
     * Getters take the offset before the target, the reverse of Unsafe's own order.
     */
    public final int getInt(long offset, Object target){ return unsafe.getInt(target, offset); }
    /**
     * Argument order differs between setters: putInt takes the value first, putObject the offset
     * first and putLong the target first.
     */
    public final void putInt(int value, long offset, Object target) { unsafe.putInt(target, offset, value); }
    public final long getLong(long offset, Object target){ return unsafe.getLong(target, offset); }
    public final void putLong(Object target, long offset, long value) { unsafe.putLong(target, offset, value); }
    public abstract double getDouble(long offset, Object target);
    public abstract void putDouble(Object target, long offset, double value);
    public final Object getObject(long offset, Object target) { return unsafe.getObject(target, offset); }
    public final void putObject(long offset, Object target, Object value) { unsafe.putObject(target, offset, value); }
    public final long objectFieldOffset(Field field) { return unsafe.objectFieldOffset(field); }
    /**
     * Element i of an array sits at arrayBaseOffset plus i times arrayIndexScale; for example,
     * base 16 and scale 4 put index 3 at offset 28.
     */
    public final int arrayBaseOffset(Class clazz) { return unsafe.arrayBaseOffset(clazz); }
    public final int arrayIndexScale(Class clazz) { return unsafe.arrayIndexScale(clazz); }
}
