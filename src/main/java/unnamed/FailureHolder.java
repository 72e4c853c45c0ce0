/*
 * Wraps a throwable so a failed outcome can be stored as a value; FALLBACK is one shared instance
 * with a fixed message.
 */
package unnamed;

/** The value of a future that failed: the exception its get() throws, wrapped. */
public final class FailureHolder {
    public static final FailureHolder FALLBACK = new FailureHolder(new Throwable("Failure occurred while trying to finish a future."));
    public final Throwable exception;

    public FailureHolder(Throwable exception) {
        // Null is rejected at once, so every holder has an exception to rethrow.
        if (exception == null) {
            throw new NullPointerException();
        }
        this.exception = exception;
    }
}
