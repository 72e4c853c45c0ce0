/*
 * Holds a single shared ClassLogger created for this class.
 */
package unnamed;

/** The logger of the main screen's billing. */
public final class BillingLogs {
    public static final ClassLogger logger = new ClassLogger(BillingLogs.class);

    private BillingLogs() {
    }
}
