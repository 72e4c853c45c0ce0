package unnamed;

/**
 * Unchecked exception that keeps the given message and cause.
 */
public class WrappedRuntimeException extends RuntimeException {
    public WrappedRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
