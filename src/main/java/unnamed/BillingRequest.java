/*
 * Groups a request's client, operation id and listener. deliver passes the result straight to the
 * listener on the calling thread, and throws NullPointerException if listener was never set.
 */
package unnamed;

/** One billing request in flight: its client, the operation it reports as, and where its result goes. */
public class BillingRequest {
    public BillingClientImpl client;
    public int operationId;
    public ResultListener listener;

    public void deliver(BillingResult result) {
        listener.onResult(result);
    }

    /** Takes the request's result. */
    public interface ResultListener {
        void onResult(BillingResult result);
    }
}
