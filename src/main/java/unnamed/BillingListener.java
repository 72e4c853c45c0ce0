/*
 * Setup results may arrive synchronously from startConnection or later on the main thread.
 */
package unnamed;

/** Told when the billing client's connection to the store's service is set up or lost. */
public interface BillingListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
