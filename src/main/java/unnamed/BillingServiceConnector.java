/*
 * Both constructors forward unchanged, so it behaves exactly as BillingClientImpl. Its two static
 * helpers let a dispatcher reach it without an instance method: one forwards a product-details
 * event to its listener, the other starts the connection.
 */
package unnamed;

import android.content.Context;

/**
 * The billing client used when the manifest enables billing-overrides testing (the same calls to
 * the store's service).
 */
public final class BillingServiceConnector extends BillingClientImpl {
    public BillingServiceConnector(Object pendingPurchasesParams, Context context, BillingManager purchasesListener, BillingOverrides overrides) {
        super(pendingPurchasesParams, context, purchasesListener, overrides);
    }

    public BillingServiceConnector(Object pendingPurchasesParams, Context context, BillingOverrides overrides) {
        super(pendingPurchasesParams, context, overrides);
    }

    /** Hands a product-details answer to its listener (JsBridgeTask kind 4). */
    public static void dispatchEvent(BillingServiceConnector connector, BillingEvent event, DscpSettings listener) {
        listener.onProductDetailsResponse(event.result, event.details);
    }

    /** Connects manager's billing through connector, logging it (JsBridgeTask default kind). */
    public static void connectManager(BillingServiceConnector connector, CallbackLogger logger, BillingManager manager) {
        logger.debug("connecting billing");
        // The manager is passed as the BillingListener, so it receives the setup result and later
        // disconnection callbacks.
        connector.startConnection(manager);
    }
}
