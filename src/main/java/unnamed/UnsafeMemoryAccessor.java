package unnamed;

import sun.misc.Unsafe;

/**
 * Reads and writes fields of target at a raw offset. The offset must be valid for target's
 * layout, because no check is made. Getters take (offset, object) and setters take (object, offset).
 */
public final class UnsafeMemoryAccessor extends MemoryAccessor {
    public UnsafeMemoryAccessor(Unsafe unsafe) {
        super(unsafe);
    }

    @Override // unnamed.MemoryAccessor
    public final double getDouble(long offset, Object target) {
        Unsafe unsafe = (Unsafe) this.unsafe;
        return Double.longBitsToDouble(unsafe.getLong(target, offset));
    }

    @Override // unnamed.MemoryAccessor
    public final float getFloat(long offset, Object target) {
        Unsafe unsafe = (Unsafe) this.unsafe;
        return Float.intBitsToFloat(unsafe.getInt(target, offset));
    }

    @Override // unnamed.MemoryAccessor
    public final void putBoolean(Object target, long offset, boolean value) {
        // The byte-order helper is chosen by platform endianness, and getBoolean makes the same
        // choice, so writes and reads agree.
        if (UnsafeAccess.BIG_ENDIAN) {
            UnsafeAccess.putBooleanBigEndian(target, offset, value);
        } else {
            UnsafeAccess.putBooleanLittleEndian(target, offset, value);
        }
    }

    @Override // unnamed.MemoryAccessor
    public final void putDouble(Object target, long offset, double value) {
        // doubleToLongBits collapses every NaN to one canonical pattern, so NaN payloads are not
        // preserved.
        long doubleToLongBits = Double.doubleToLongBits(value);
        Unsafe unsafe = (Unsafe) this.unsafe;
        unsafe.putLong(target, offset, doubleToLongBits);
    }

    @Override // unnamed.MemoryAccessor
    public final void putFloat(Object target, long offset, float value) {
        int floatToIntBits = Float.floatToIntBits(value);
        Unsafe unsafe = (Unsafe) this.unsafe;
        unsafe.putInt(target, offset, floatToIntBits);
    }

    @Override // unnamed.MemoryAccessor
    public final boolean getBoolean(long offset, Object target) {
        return UnsafeAccess.BIG_ENDIAN ? UnsafeAccess.getBooleanBigEndian(offset, target) : UnsafeAccess.getBooleanLittleEndian(offset, target);
    }
}
