/*
 * Base for messages that serialize themselves to bytes. A subclass reports its exact encoded size
 * and writes itself into a CodedOutput. toByteArray allocates a buffer of exactly that size and
 * checks that writeTo filled it.
 */
package unnamed;

import java.io.IOException;

public abstract class BinaryMessage
{
    protected int memoizedHashCode;

    public abstract int getSerializedSize();

    /**
     * The message names the runtime class and the target form, such as "byte array".
     */
    public final String serializationErrorMessage(String type)
    {
        Object[] args = new Object[] { this.getClass().getName(), type };
        return String.format("Serializing %s to a %s threw an IOException (should never happen).", args);
    }

    public final byte[] toByteArray()
    {
        try
        {
            // writeTo declares no IOException; this keeps the catch clause below legal
            if (false)
                throw (IOException) null;
            int size = this.getSerializedSize();
            byte[] result = new byte[size];
            CodedOutput stream = new CodedOutput(size, result);
            writeTo(stream);
            // A writer that stops short of the reported size, for example 8 bytes of a reported
            // 10, leaves stream.position at 8, and this throws IllegalStateException instead of
            // returning a partly filled array.
            if (size - stream.position != 0)
                throw new IllegalStateException("Did not write as much data as expected.");
            return result;
        }
        catch (IOException e)
        {
            throw new RuntimeException(serializationErrorMessage("byte array"), e);
        }
    }

    public abstract void writeTo(CodedOutput stream);
}
