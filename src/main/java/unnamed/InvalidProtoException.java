/*
 * Being an IOException, it can be thrown by parsing code that declares IOException, and callers
 * must catch it.
 */
package unnamed;

import java.io.IOException;

/** Bytes that do not parse as the expected message. */
public class InvalidProtoException extends IOException {
    public InvalidProtoException(String message) {
        super(message);
    }
}
