/*
 * Response codes shared by the client and its listeners, and the fixed results returned when no
 * service call is made. The client produces the two negative codes itself, when a call is not sent
 * or runs out of time. Any missing RESPONSE_CODE is read as ERROR.
 */
package unnamed;

/** Billing response codes and the results the client answers with when it makes no call. */
public final class BillingConstants {
    public static final int OK = 0;
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int DEVELOPER_ERROR = 5;
    public static final int ERROR = 6;
    public static final int SERVICE_DISCONNECTED = -1;
    public static final int SERVICE_TIMEOUT = -3;

    /** The feature name of in-app messages. */
    public static final String IN_APP_MESSAGING = "bbb";

    /**
     * One shared instance per fixed result; BillingResult has only final fields, so the same
     * object can go to any listener.
     */
    public static final BillingResult RESULT_OK = new BillingResult(OK, "");
    /** A request not sent: the service is not connected. */
    public static final BillingResult DEFAULT_RESULT = new BillingResult(SERVICE_DISCONNECTED, "Service disconnected.");
    public static final BillingResult UNAVAILABLE = new BillingResult(BILLING_UNAVAILABLE, "Billing service unavailable on device.");
    public static final BillingResult TIMEOUT = new BillingResult(SERVICE_TIMEOUT, "Timeout communicating with service.");
    public static final BillingResult FAILED = new BillingResult(ERROR, "An internal error occurred.");

    private BillingConstants() {
    }
}
