/*
 * Stream error for a message tag whose wire type is invalid.
 */
package unnamed;

public final class InvalidWireTypeException extends StreamException {
    public InvalidWireTypeException() {
        super("Protocol message tag had invalid wire type.");
    }
}
