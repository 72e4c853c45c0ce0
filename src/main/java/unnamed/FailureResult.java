/*
 * Unlike FailureHolder, this class accepts a null exception without checking it.
 */
package unnamed;

/** A failed result carrying its exception (ConcurrencyUtils.safeToString). */
public final class FailureResult {
    public final Throwable exception;

    public FailureResult(Throwable exception) {
        this.exception = exception;
    }
}
