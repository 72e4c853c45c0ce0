/*
 * Per-class serializer: writes a message to a ValueHolder and reports its encoded size.
 */
package unnamed;

import java.io.IOException;

/** Writes and sizes the messages of one class. */
public interface MessageSchema {
    void writeTo(Object message, ValueHolder writer) throws IOException;

    int getSerializedSize(Object message);
}
