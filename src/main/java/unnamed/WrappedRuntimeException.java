package unnamed;

/**
 * Unchecked exception that keeps the given message and cause, or the cause alone.
 */
public class WrappedRuntimeException extends RuntimeException {
    public WrappedRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public WrappedRuntimeException(Throwable cause) {
        super(cause);
    }
}
