/*
 * Checked IOException subtype with two constructors: one taking a message, and one taking a
 * message and a cause.
 */
package unnamed;

import java.io.IOException;

public class StreamException extends IOException {
    public StreamException(String message) {
        super(message);
    }

    public StreamException(String message, Throwable cause) {
        super(message, cause);
    }
}
