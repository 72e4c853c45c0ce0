/*
 * An immutable cancelled outcome. cause may be null, as obj2FutureValue passes it when isCancelled
 * is true.
 */
package unnamed;

/** The value of a cancelled future. */
public final class CancelledHolder {
    public final boolean wasInterrupted;
    public final Throwable cause;

    public CancelledHolder(boolean wasInterrupted, Throwable cause) {
        this.wasInterrupted = wasInterrupted;
        this.cause = cause;
    }
}
