/*
 * Error for an operation that is not implemented; the int constructor ignores its argument and
 * uses a fixed message.
 */
package unnamed;

public final class UnimplementedError extends Error {

    public UnimplementedError(int unused) {
        super("An operation is not implemented.");
    }

    public UnimplementedError(String message) {
        super(message);
    }
}
