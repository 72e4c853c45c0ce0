package unnamed;

import sun.misc.Unsafe;

/**
 * Reads and writes fields at raw offset j of obj. The offset must be valid for obj's layout,
 * because no check is made. Getters take (offset, object) and setters take (object, offset).
 */
public final class UnsafeMemoryAccessor extends MemoryAccessor {
    public UnsafeMemoryAccessor(Unsafe unsafe) {
        super(unsafe);
    }

    @Override // unnamed.MemoryAccessor
    public final double getDouble(long j, Object obj) {
        Unsafe unsafe = (Unsafe) this.unsafe;
        return Double.longBitsToDouble(unsafe.getLong(obj, j));
    }

    @Override // unnamed.MemoryAccessor
    public final float getFloat(long j, Object obj) {
        Unsafe unsafe = (Unsafe) this.unsafe;
        return Float.intBitsToFloat(unsafe.getInt(obj, j));
    }

    @Override // unnamed.MemoryAccessor
    public final void putBoolean(Object obj, long j, boolean z) {
        // The byte-order helper is chosen by platform endianness, and getBoolean makes the same
        // choice, so writes and reads agree.
        if (UnsafeAccess.BIG_ENDIAN) {
            UnsafeAccess.putBooleanBigEndian(obj, j, z);
        } else {
            UnsafeAccess.putBooleanLittleEndian(obj, j, z);
        }
    }

    @Override // unnamed.MemoryAccessor
    public final void putDouble(Object obj, long j, double d) {
        // doubleToLongBits collapses every NaN to one canonical pattern, so NaN payloads are not
        // preserved.
        long doubleToLongBits = Double.doubleToLongBits(d);
        Unsafe unsafe = (Unsafe) this.unsafe;
        unsafe.putLong(obj, j, doubleToLongBits);
    }

    @Override // unnamed.MemoryAccessor
    public final void putFloat(Object obj, long j, float f) {
        int floatToIntBits = Float.floatToIntBits(f);
        Unsafe unsafe = (Unsafe) this.unsafe;
        unsafe.putInt(obj, j, floatToIntBits);
    }

    @Override // unnamed.MemoryAccessor
    public final boolean getBoolean(long j, Object obj) {
        return UnsafeAccess.BIG_ENDIAN ? UnsafeAccess.getBooleanBigEndian(j, obj) : UnsafeAccess.getBooleanLittleEndian(j, obj);
    }
}
