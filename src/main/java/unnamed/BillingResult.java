/*
 * Immutable value. toString of DEFAULT_RESULT gives "Response Code: -1, Debug Message: Service
 * disconnected.", the form seen in reportEvent's log lines.
 */
package unnamed;

/** The answer of a billing call: its response code (0 is OK) and a debug message. */
public final class BillingResult {
    public final int responseCode;
    public final String debugMessage;

    public BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    @Override
    public final String toString() {
        return "Response Code: " + this.responseCode + ", Debug Message: " + this.debugMessage;
    }
}
