/*
 * Connects to the store's in-app billing service and wraps its calls. startConnection checks that
 * some service answers the bind intent and binds it. On connection, it checks subscription support
 * on the executor before moving state to connected, then posts the setup result to the main
 * handler. Every later call checks isReady first. Service work runs on the cached executor through
 * executeWithTimeout, and answers and timeouts are posted to the main-thread handler.
 * endConnection moves state to closed for good and shuts the executor down, so a closed client
 * cannot be reused.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The app's billing client: binds the store's billing service and makes its calls off the main
 * thread, answering on the main thread. Without a store service on the device, setup finishes
 * with BILLING_UNAVAILABLE and nothing can be bought.
 */
public class BillingClientImpl {
    public static final String TAG = "BillingClient";
    /**
     * Billing API version sent with every service call: isBillingSupported,
     * getBuyIntentExtraParams, getSkuDetails, getPurchases, acknowledgePurchase and
     * showInAppMessages.
     */
    public static final int API_VERSION = 9;
    /**
     * Action and package of the bind intent; setting the package limits the bind to that package's
     * service.
     */
    public static final String SERVICE_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String SERVICE_PACKAGE = "com.android.vending";

    /**
     * Application context, so the client keeps no activity; used for binding and for the package
     * name sent with each call.
     */
    public final Context context;
    /**
     * Gets onPurchasesUpdated from the purchase flow's result receiver; null with the second
     * constructor, and the receiver then drops the result.
     */
    public final BillingManager purchasesListener;
    public final BillingOverrides overrides;
    public final Object pendingPurchasesParams;
    /**
     * Main-thread handler: asynchronous answers, timeout checks and the purchase result receiver
     * all run on it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Cached pool for service calls; shut down by endConnection, after which submit throws and
     * executeWithTimeout returns null.
     */
    public final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Sent to the store as playBillingLibraryVersion in the buy extras.
     */
    public final String libraryVersion = "7.0.0";
    public String libraryWrapperVersion;
    public volatile boolean inAppMessagesSupported;
    /**
     * Set by onServiceConnected and cleared on disconnect and in endConnection; volatile so
     * executor threads see the latest binder. Several methods copy it to a local so a concurrent
     * clear cannot null it between the check and the call.
     */
    public volatile IInAppBillingService service;
    /**
     * Kept so endConnection can unbind; null when nothing is bound.
     */
    public ServiceConnection connection;
    /** 0 disconnected, 1 connecting, 2 connected, 3 closed. */
    public volatile int state;
    /** The listener given to startConnection. */
    public BillingListener stateListener;

    public BillingClientImpl(Object pendingPurchasesParams, Context context, BillingManager purchasesListener, BillingOverrides overrides) {
        this.pendingPurchasesParams = pendingPurchasesParams;
        // Keeps the application context rather than the context passed in.
        this.context = context.getApplicationContext();
        this.purchasesListener = purchasesListener;
        this.overrides = overrides;
    }

    public BillingClientImpl(Object pendingPurchasesParams, Context context, BillingOverrides overrides) {
        this(pendingPurchasesParams, context, null, overrides);
    }

    /**
     * onServiceConnected sets the binder first, but state becomes 2 only after the support check
     * on the executor, so isReady is false between the two.
     */
    public final boolean isReady() {
        return this.state == 2 && this.service != null;
    }

    /** Intent of the service to bind. */
    public Intent getServiceIntent() {
        Intent intent = new Intent(SERVICE_ACTION);
        intent.setPackage(SERVICE_PACKAGE);
        return intent;
    }

    /**
     * Order of checks: already connected answers RESULT_OK at once; a connect in progress or a
     * closed client answers DEVELOPER_ERROR. All of these answer synchronously on the caller's
     * thread, and only state 0 goes on to bind. The listener is stored before the checks, so it is
     * replaced even when the call is refused.
     */
    public final void startConnection(final BillingListener listener) {
        this.stateListener = listener;
        if (isReady()) {
            listener.onBillingSetupFinished(BillingConstants.RESULT_OK);
            return;
        }
        if (this.state == 1) {
            listener.onBillingSetupFinished(new BillingResult(BillingConstants.DEVELOPER_ERROR, "Client is already in the process of connecting to billing service."));
            return;
        }
        if (this.state == 3) {
            listener.onBillingSetupFinished(new BillingResult(BillingConstants.DEVELOPER_ERROR, "Client was already closed and can't be reused."));
            return;
        }
        // State moves to connecting before the lookup, so a second startConnection made meanwhile
        // is refused.
        this.state = 1;
        Intent intent = getServiceIntent();
        List services = this.context.getPackageManager().queryIntentServices(intent, 0);
        // With no service matching the intent there is nothing to bind. Setup fails at once with
        // UNAVAILABLE, and state returns to 0 so a later retry is allowed.
        if (services == null || services.isEmpty()) {
            this.state = 0;
            listener.onBillingSetupFinished(BillingConstants.UNAVAILABLE);
            return;
        }
        this.connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // Connection callbacks arrive on the main thread; the binder is stored here, but
                // isReady waits for the check below.
                service = IInAppBillingService.Stub.asInterface(binder);
                // The support check is a blocking IPC, so it runs on the executor and its answer
                // is posted back to the main handler.
                executor.execute(() -> {
                    BillingResult result;
                    try {
                        IInAppBillingService current = service;
                        // A binder cleared by a disconnect meanwhile counts as
                        // BILLING_UNAVAILABLE. Any code but OK returns state to 0 so
                        // startConnection may be called again; e.g. code 3 gives state 0 and the
                        // listener gets (3, "").
                        int code = current == null ? BillingConstants.BILLING_UNAVAILABLE
                                : current.isBillingSupported(API_VERSION, context.getPackageName(), "subs");
                        if (code == BillingConstants.OK) {
                            state = 2;
                            inAppMessagesSupported = true;
                        } else {
                            state = 0;
                        }
                        result = new BillingResult(code, "");
                    } catch (Exception e) {
                        BillingLog.warn(TAG, "Exception while checking if billing is supported; try to reconnect", e);
                        state = 0;
                        result = BillingConstants.DEFAULT_RESULT;
                    }
                    final BillingResult setupResult = result;
                    handler.post(() -> listener.onBillingSetupFinished(setupResult));
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                BillingLog.warn(TAG, "Billing service disconnected.");
                service = null;
                state = 0;
                listener.onBillingServiceDisconnected();
            }
        };
        boolean bound;
        try {
            // bindService can throw SecurityException; that is handled the same as a false return.
            bound = this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            BillingLog.warn(TAG, "Unable to bind the billing service.", e);
            bound = false;
        }
        // A failed bind drops the connection so endConnection will not try to unbind it, and
        // returns state to 0 for a later retry.
        if (!bound) {
            this.state = 0;
            this.connection = null;
            listener.onBillingSetupFinished(BillingConstants.UNAVAILABLE);
        }
    }

    /**
     * Closed (3) is final, since startConnection refuses it afterwards. The connection is taken
     * and nulled before unbinding, so a second call finds nothing to unbind, and unbind errors are
     * only logged. shutdownNow interrupts running tasks and makes later submissions fail.
     */
    public final void endConnection() {
        this.state = 3;
        ServiceConnection current = this.connection;
        this.connection = null;
        this.service = null;
        if (current != null) {
            try {
                this.context.unbindService(current);
            } catch (Exception e) {
                BillingLog.warn(TAG, "There was an exception while ending connection!", e);
            }
        }
        this.executor.shutdownNow();
    }

    /** Whether feature can be used now: the service must be connected. */
    public final boolean isFeatureSupported(String feature) {
        return isReady();
    }

    public final Handler getHandler() {
        return this.handler;
    }

    public final ExecutorService getExecutor() {
        return this.executor;
    }

    public final BillingResult getUnavailableResult() {
        // Result for a call that could not be started: DEFAULT_RESULT when disconnected or closed
        // (state 0 or 3), FAILED (ERROR, 6) when connecting or connected.
        return this.state == 0 || this.state == 3 ? BillingConstants.DEFAULT_RESULT : BillingConstants.FAILED;
    }

    /** Records a failed or timed-out call (reason and operation codes) in the log. */
    public final void reportEvent(int reason, int operation, BillingResult result) {
        // Only logs; e.g. (24, 7, TIMEOUT) writes "billing call 7 failed (24): Response Code: -3,
        // Debug Message: Timeout communicating with service."
        BillingLog.warn(TAG, "billing call " + operation + " failed (" + reason + "): " + result);
    }

    /**
     * Runs task on executor; if it has not finished after timeoutMillis, it is cancelled and
     * onTimeout runs on handler. Null when the task could not be started.
     */
    public static Future executeWithTimeout(Callable task, long timeoutMillis, final Runnable onTimeout, Handler handler, ExecutorService executor) {
        try {
            final Future future = executor.submit(task);
            // The check fires at 95% of the timeout: 30000 ms gives (long) 28500.0 = 28500 ms. If
            // the task already finished, the check does nothing; otherwise cancel(true) interrupts
            // it before onTimeout runs.
            handler.postDelayed(() -> {
                if (!future.isDone() && !future.isCancelled()) {
                    future.cancel(true);
                    BillingLog.warn(TAG, "Async task is taking too long, cancel it!");
                    if (onTimeout != null) {
                        onTimeout.run();
                    }
                }
            }, (long) (timeoutMillis * 0.95d));
            return future;
        } catch (Exception e) {
            BillingLog.warn(TAG, "Async task throws exception!", e);
            return null;
        }
    }

    /**
     * Starts the store's purchase screen for the first product. The outcome reaches the purchases
     * listener (onPurchasesUpdated) through the result receiver handed to the store; a launch that
     * fails is only returned, for the caller to report.
     */
    public final BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The binder is copied to a local so a disconnect during this method cannot null it
        // between the check and the call.
        IInAppBillingService current = this.service;
        if (!isReady() || current == null) {
            return BillingConstants.DEFAULT_RESULT;
        }
        // BillingFlowParamsBuilder.build rejects an empty list, so entry 0 exists for params it
        // built.
        ProductDetailsParams product = (ProductDetailsParams) params.productDetailsParamsList.get(0);
        Bundle extras = new Bundle();
        // Optional values are added only when set, so the bundle carries no null strings for them.
        if (product.offerToken != null) {
            extras.putString("SKU_OFFER_ID_TOKEN_LIST", product.offerToken);
        }
        if (params.obfuscatedAccountId != null) {
            extras.putString("accountId", params.obfuscatedAccountId);
        }
        if (params.obfuscatedProfileId != null) {
            extras.putString("obfuscatedProfileId", params.obfuscatedProfileId);
        }
        extras.putString("playBillingLibraryVersion", this.libraryVersion);
        // This method returns as soon as the screen starts; the purchase result comes back only
        // through this receiver, on the main handler, with its code and a bundle parsed by
        // purchasesFrom.
        extras.putParcelable("KEY_PURCHASES_RESULT_RECEIVER", new ResultReceiver(this.handler) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle data) {
                if (purchasesListener != null) {
                    purchasesListener.onPurchasesUpdated(new BillingResult(resultCode, ""), purchasesFrom(data));
                }
            }
        });
        try {
            Bundle response = current.getBuyIntentExtraParams(API_VERSION, this.context.getPackageName(), product.productDetails.productId, product.productDetails.productType, null, extras);
            // A missing bundle or a missing RESPONSE_CODE counts as ERROR (6).
            int code = response == null ? BillingConstants.ERROR : response.getInt("RESPONSE_CODE", BillingConstants.ERROR);
            if (code != BillingConstants.OK) {
                return new BillingResult(code, "Unable to buy item");
            }
            PendingIntent buyIntent = response.getParcelable("BUY_INTENT");
            // With OK but no BUY_INTENT, nothing is launched and RESULT_OK is still returned.
            if (buyIntent != null) {
                activity.startIntentSender(buyIntent.getIntentSender(), null, 0, 0, 0);
            }
            return BillingConstants.RESULT_OK;
        } catch (Exception e) {
            BillingLog.warn(TAG, "Exception while launching billing flow. Try to reconnect", e);
            return BillingConstants.DEFAULT_RESULT;
        }
    }

    /** The purchases in a service answer ("INAPP_PURCHASE_DATA_LIST" / "INAPP_DATA_SIGNATURE_LIST"). */
    public static List purchasesFrom(Bundle data) {
        // Pairs the two lists by index: purchase i gets signature i, or "" when the signature list
        // is absent or shorter. For example, 3 purchases and 2 signatures give the third purchase
        // "". A purchase that fails to decode is logged and skipped, so the result can be shorter
        // than the data list. Null data or no data list gives an empty list.
        ArrayList purchases = new ArrayList();
        if (data == null) {
            return purchases;
        }
        ArrayList<String> jsons = data.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatures = data.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        if (jsons == null) {
            return purchases;
        }
        for (int i = 0; i < jsons.size(); i++) {
            try {
                purchases.add(new Purchase(jsons.get(i), signatures != null && i < signatures.size() ? signatures.get(i) : ""));
            } catch (Exception e) {
                BillingLog.warn(TAG, "Got an exception trying to decode the purchase!", e);
            }
        }
        return purchases;
    }

    /** Asks the service for the details of the query's products; listener gets them on the main thread. */
    public final void queryProductDetailsAsync(final ProductQuery query, final DscpSettings listener) {
        // When not ready, the listener is answered synchronously on the caller's thread. Otherwise
        // the answer comes from the task or the timeout on the main handler, or synchronously with
        // getUnavailableResult when the executor refuses the task.
        if (!isReady()) {
            reportEvent(2, 7, BillingConstants.DEFAULT_RESULT);
            listener.onProductDetailsResponse(BillingConstants.DEFAULT_RESULT, new ArrayList());
            return;
        }
        Callable task = () -> {
            String type = null;
            ArrayList<String> ids = new ArrayList<>();
            // All product ids go in one request, and the type sent is that of the last product, so
            // the query's products are meant to share one type.
            for (Object item : query.products) {
                StringPair product = (StringPair) item;
                ids.add(product.key);
                type = product.value;
            }
            Bundle request = new Bundle();
            request.putStringArrayList("ITEM_ID_LIST", ids);
            BillingResult result;
            ArrayList details = new ArrayList();
            try {
                Bundle response = service.getSkuDetails(API_VERSION, context.getPackageName(), type, request);
                int code = response == null ? BillingConstants.ERROR : response.getInt("RESPONSE_CODE", BillingConstants.ERROR);
                result = new BillingResult(code, "");
                ArrayList<String> list = response == null ? null : response.getStringArrayList("DETAILS_LIST");
                // Details are parsed only on OK with a DETAILS_LIST present; otherwise the
                // listener gets the code with an empty list.
                if (code == BillingConstants.OK && list != null) {
                    for (String json : list) {
                        details.add(new ProductDetails(json));
                    }
                }
            } catch (Exception e) {
                // Any exception in the call or the parsing is reported as DEFAULT_RESULT.
                BillingLog.warn(TAG, "queryProductDetailsAsync got a remote exception (try to reconnect).", e);
                result = BillingConstants.DEFAULT_RESULT;
            }
            final BillingResult answer = result;
            handler.post(() -> listener.onProductDetailsResponse(answer, details));
            return null;
        };
        // 30000 ms timeout, checked at 28500 ms; a timeout reports reason 24 with TIMEOUT (-3),
        // and a null Future (task never ran) reports reason 25.
        if (executeWithTimeout(task, 30000L, () -> {
            reportEvent(24, 7, BillingConstants.TIMEOUT);
            listener.onProductDetailsResponse(BillingConstants.TIMEOUT, new ArrayList());
        }, this.handler, this.executor) == null) {
            BillingResult result = getUnavailableResult();
            reportEvent(25, 7, result);
            listener.onProductDetailsResponse(result, new ArrayList());
        }
    }

    /** The purchases of type the store has for this app (QueryTask runs this off the main thread). */
    public final Object[] queryPurchasesNow(String type) {
        // Blocking IPC on the caller's thread, returning {BillingResult, List} for callers to cast
        // by index. Without a binder, or on any exception, it returns DEFAULT_RESULT with an empty
        // list; purchases are parsed only when the code is OK.
        IInAppBillingService current = this.service;
        if (current == null) {
            return new Object[]{BillingConstants.DEFAULT_RESULT, new ArrayList()};
        }
        try {
            Bundle response = current.getPurchases(API_VERSION, this.context.getPackageName(), type, null);
            int code = response == null ? BillingConstants.ERROR : response.getInt("RESPONSE_CODE", BillingConstants.ERROR);
            return new Object[]{new BillingResult(code, ""), code == BillingConstants.OK ? purchasesFrom(response) : new ArrayList()};
        } catch (Exception e) {
            BillingLog.warn(TAG, "Got exception trying to get purchases try to reconnect", e);
            return new Object[]{BillingConstants.DEFAULT_RESULT, new ArrayList()};
        }
    }

    /** Acknowledges a purchase; the answer goes to BillingManager.onAcknowledgePurchaseResponse. */
    public final void acknowledgePurchase(final AcknowledgePurchaseParams params, BillingManager listener) {
        // Every outcome goes to the static BillingManager.onAcknowledgePurchaseResponse. Not ready
        // answers at once, the task's result is posted to the main handler, a timeout at 28500 ms
        // answers TIMEOUT, and a refused task answers getUnavailableResult.
        if (!isReady()) {
            BillingManager.onAcknowledgePurchaseResponse(BillingConstants.DEFAULT_RESULT);
            return;
        }
        Callable task = () -> {
            BillingResult result;
            try {
                // params.token names the purchase; the extra bundle sent is empty.
                Bundle response = service.acknowledgePurchase(API_VERSION, context.getPackageName(), params.token, new Bundle());
                result = new BillingResult(response == null ? BillingConstants.ERROR : response.getInt("RESPONSE_CODE", BillingConstants.ERROR), "");
            } catch (Exception e) {
                BillingLog.warn(TAG, "Error acknowledge purchase!", e);
                result = BillingConstants.DEFAULT_RESULT;
            }
            final BillingResult answer = result;
            handler.post(() -> BillingManager.onAcknowledgePurchaseResponse(answer));
            return null;
        };
        if (executeWithTimeout(task, 30000L, () -> BillingManager.onAcknowledgePurchaseResponse(BillingConstants.TIMEOUT), this.handler, this.executor) == null) {
            BillingManager.onAcknowledgePurchaseResponse(getUnavailableResult());
        }
    }
}
