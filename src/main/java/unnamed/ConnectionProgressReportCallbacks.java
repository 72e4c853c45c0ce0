/*
 * A single-method callback that takes the ConnectionStatus of a binding attempt.
 */
package unnamed;

/** Told the outcome of binding to a Play services API. */
public interface ConnectionProgressReportCallbacks {
    void onReportServiceBinding(ConnectionStatus status);
}
