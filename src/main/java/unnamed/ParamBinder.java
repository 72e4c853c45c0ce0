/*
 * Binds typed values, or null, to numbered parameters. The binder is Closeable, so it is closed
 * when binding is done.
 */
package unnamed;

import java.io.Closeable;

public interface ParamBinder extends Closeable
{
    void putDouble(final int index, final double value);

    void putNull(final int index);

    void putLong(final int index, final long value);

    void putBlob(final int index, final byte[] value);

    void putString(final int index, final String value);
}
