/*
 * One run records the attempt and then resends. Under the manager's lock it stores the next
 * attempt number for orderId in purchaseDetails: a retryCount of 2 stores 3, and null stores 1.
 * Only after leaving the lock does it call sendReceiptToDaemon, so the send does not hold the
 * manager's monitor.
 */
package unnamed;

/**
 * Sends a purchase receipt to the daemon again, counting the attempt for its order id (the count
 * before this one is retryCount, null when none).
 */
public final class RetryTask implements Runnable {
    public final BillingManager manager;
    public final String receipt;
    public final String orderId;
    public final Integer retryCount;
    public final int kind;

    public RetryTask(BillingManager manager, String receipt, String orderId, Integer retryCount, int kind) {
        this.manager = manager;
        this.receipt = receipt;
        this.orderId = orderId;
        this.retryCount = retryCount;
        this.kind = kind;
    }

    @Override
    public final void run() {
        synchronized (this.manager) {
            this.manager.purchaseDetails.put(this.orderId, this.retryCount == null ? 1 : this.retryCount + 1);
        }
        BillingManager.sendReceiptToDaemon(this.manager, this.receipt);
    }
}
