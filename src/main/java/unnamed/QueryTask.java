/*
 * Runs the blocking purchase query on whichever thread calls it. It then posts the result to the
 * client's handler, where the listener receives the response and the list.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.Callable;

/** Queries the owned purchases of one type off the main thread; the listener gets them on the main thread. */
public final class QueryTask implements Callable {
    public final BillingClientImpl client;
    public final PurchaseQueryListener listener;
    public final String productType;

    public QueryTask(BillingClientImpl client, PurchaseQueryListener listener, String productType) {
        this.client = client;
        this.listener = listener;
        this.productType = productType;
    }

    @Override
    public final Object call() {
        // The billing result is at index 0 and the purchase list at index 1; the array is final so
        // the posted lambda can capture it.
        final Object[] answer = this.client.queryPurchasesNow(this.productType);
        this.client.handler.post(() -> this.listener.onQueryResult((BillingResult) answer[0], (List) answer[1]));
        return null;
    }
}
