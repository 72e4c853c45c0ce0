/*
 * Subclasses supply the size and the writing. serializingExceptionMessage builds the error text
 * for a write into the named target type.
 */
package unnamed;

import java.io.IOException;

/** A message that knows its encoded size and writes itself to a ProtoOutput. */
public abstract class MessageBase {
    public abstract int getSerializedSize();

    public abstract void writeTo(ProtoOutput output) throws IOException;

    public String serializingExceptionMessage(String target) {
        return "Serializing " + getClass().getName() + " to a " + target + " threw an IOException (should never happen).";
    }
}
