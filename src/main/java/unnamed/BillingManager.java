/*
 * Connects the app's billing client to the UI web view and to the engine client from
 * EngineRegistry. Connection state (connected, connectionRetries) is changed under this object's
 * lock by the setup and disconnect callbacks, and read by startConnection, restorePurchases and
 * onInAppMessageResponse, which only query when connected. Purchases reported by the store go
 * through processPurchase, which acknowledges unacknowledged ones, posts changed order JSON to a
 * background task and sends one purchaseComplete message per product ID to the UI. Restores query
 * both "subs" and "inapp" purchases or, when disconnected, start a connection and report a failed
 * restoreComplete.
 */
package unnamed;

import android.content.Context;

import com.zaldera.speedifyandroid.R;
import com.zaldera.speedifyandroid.ZalderaUI;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BillingManager implements BillingListener {
    public static final ClassLogger LOG = new ClassLogger(BillingManager.class);
    /**
     * Held weakly, so sendToUi silently drops messages once the UI object has been collected.
     */
    public WeakReference uiRef;
    public Context context;
    public BillingClientImpl billingClient;
    /**
     * Read and written only inside synchronized (this) blocks in this class, together with
     * connectionRetries.
     */
    public boolean connected;
    /**
     * Counts startConnection attempts; at 5 or more startConnection gives up, and setup codes 3
     * and 5 jump straight to 5.
     */
    public int connectionRetries;
    public HashMap pendingPurchases;
    public HashMap purchaseDetails;
    public boolean restoreInProgress;
    public boolean restoringPurchase;
    public int restoreAttempts;
    public boolean restoringFlag;

    /**
     * Wraps the transaction as {"data": transaction} and sends it as "send_iap_result"; null or
     * malformed JSON throws inside the try and is only logged, and with no engine client the
     * receipt is dropped.
     */
    public static final void sendReceiptToDaemon(BillingManager manager, String jsonTransaction) {
        try {
            LOG.debug("Sending Receipt to Daemon");
            JSONObject transactionObject = new JSONObject(Objects.requireNonNull(jsonTransaction));
            JSONObject data = new JSONObject();
            data.put("data", transactionObject);
            ZalderaClientBase client = EngineRegistry.getClient((Context) null);
            if (client != null) {
                client.sendMessage(data, "send_iap_result");
            }
        } catch (Exception e) {
            LOG.errorWithException("failed to sent receipt", e);
        }
    }

    /**
     * Returns the lowercase hex SHA-256 of the UTF-8 bytes, or null on any failure, including a
     * null text, whose NullPointerException is caught below.
     */
    public static String sha256(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.reset();
            byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hexString = new StringBuilder(hash.length * 2);

            for (int i = 0; i < hash.length; i++) {
                // Masking turns a signed byte into 0..255, so byte -1 prints as "ff" rather than a
                // negative number; each byte gives exactly two digits, so the 32-byte digest
                // yields 64 characters.
                hexString.append(String.format(Locale.US, "%02x", hash[i] & 0xff));
            }

            return hexString.toString();
        } catch (Exception exc) {
            LOG.errorWithException("failed to generate sha256", exc);
            return null;
        }
    }

    public static void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        LOG.debug("onAcknowledgePurchaseResponse " + billingResult.responseCode);
    }

    @Override
    public final void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.responseCode;
        LOG.debug("onBillingSetupFinished " + responseCode);
        synchronized (this) {
            // Code 0 marks the client connected and resets the retry count, so a later disconnect
            // gets a fresh five attempts.
            if (responseCode != 0) {
                if (responseCode != 3 && responseCode != 5) {
                    connected = false;
                } else {
                    // Codes 3 and 5 set the count to the cap, so startConnection stops trying; any
                    // other failure leaves the count as it was and allows more attempts.
                    connectionRetries = 5;
                    connected = false;
                }
            } else {
                connected = true;
                connectionRetries = 0;
            }
        }
    }

    @Override
    public final void onBillingServiceDisconnected() {
        LOG.debug("onBillingServiceDisconnected");
        synchronized (this) {
            // Only the flag is cleared; connectionRetries keeps its value, so reconnect attempts
            // still stop once it reaches 5.
            connected = false;
        }
    }

    /**
     * Builds one product entry per ID, all sharing productType, and queries them in one
     * asynchronous call whose callback receives this manager and okArray.
     */
    public final void queryProductDetails(JSONArray okArray, ArrayList productIDs, String productType) {
        synchronized (this) {
            ArrayList productList = new ArrayList();
            int size = productIDs.size();

            for (int i = 0; i < size; i++) {
                String productId = (String) productIDs.get(i);
                DscpSettings builder = new DscpSettings(15, false);
                builder.second = productType;
                builder.first = productId;
                String type = (String) builder.second;
                StringPair product = null;
                // A "first_party" type, a null ID or a null type goes to
                // MultiHandler.throwIllegalArgumentMessage instead of producing a StringPair.
                if (!"first_party".equals(type)) {
                    if ((String) builder.first != null) {
                        if (type != null) {
                            product = new StringPair(builder);
                        } else {
                            MultiHandler.throwIllegalArgumentMessage("Product type must be provided.");
                        }
                    } else {
                        MultiHandler.throwIllegalArgumentMessage("Product id must be provided.");
                    }
                } else {
                    MultiHandler.throwIllegalArgumentMessage("Serialized doc id must be provided for first party products.");
                }

                productList.add(product);
            }

            ProductQuery productQuery = new ProductQuery();
            productQuery.setProducts(productList);
            BillingClientImpl client = this.billingClient;
            // getClass() dereferences the client, so a null billingClient fails here with
            // NullPointerException before any query is sent.
            client.getClass();
            if (productQuery.products == null) {
                throw new IllegalArgumentException("Product list must be set to a non empty list.");
            }
            // The products are copied into a fresh query object that the client receives.
            ProductQuery query = new ProductQuery();
            query.products = productQuery.products;
            client.queryProductDetailsAsync(query, new DscpSettings(this, 19, okArray));
        }
    }

    public final void onPurchasesUpdated(BillingResult billingResult, List purchases) {
        LOG.debug("onPurchasesUpdated " + billingResult.responseCode);
        synchronized (this) {
            int responseCode = billingResult.responseCode;
            // A success code with a list processes each purchase with flag true, so its order JSON
            // is always posted; every other code, or a null list, tells the UI the purchase
            // failed.
            if (responseCode == 0 && purchases != null) {
                for (Purchase purchase : (List<Purchase>) purchases) {
                    processPurchase(purchase, true);
                }
            } else if (responseCode == 1) {
                try {
                    JSONObject msgBodyObject = new JSONObject();
                    msgBodyObject.put("success", false);
                    ClassLogger uiLog = ZalderaUI.logger;
                    sendToUi(MessageBuilder.build("purchaseComplete", msgBodyObject));
                } catch (Exception exception) {
                    LOG.errorWithException("failed to build message", exception);
                }
            } else {
                try {
                    JSONObject msgBodyObject = new JSONObject();
                    msgBodyObject.put("success", false);
                    ClassLogger uiLog = ZalderaUI.logger;
                    sendToUi(MessageBuilder.build("purchaseComplete", msgBodyObject));
                } catch (Exception exception) {
                    LOG.errorWithException("failed to build message", exception);
                }
            }
        }
    }

    /**
     * The outcome of an in-app message the store showed. Code 1 says a subscription's status
     * changed, so the purchases are queried again.
     */
    public final void onInAppMessageResponse(int responseCode) {
        LOG.debug("onInAppMessageResponse " + responseCode);
        synchronized (this) {
            if (responseCode == 1 && this.connected && this.billingClient != null) {
                queryPurchases("subs", false);
            }
        }
    }

    public final void sendToUi(String jsonString) {
        ZalderaUI ui = (ZalderaUI) uiRef.get();
        if (ui != null) {
            ui.postToWebView(jsonString);
        }
    }

    /**
     * With flag false, order JSON is posted only when it differs from the string EngineRegistry
     * holds under the order ID; flag true always posts it. Every product ID in the purchase then
     * produces one UI message.
     */
    public final void processPurchase(Purchase purchase, boolean flag) {
        if (purchase == null) {
            LOG.error("processOrderComplete, argument was null");
            return;
        }

        // A missing purchaseState counts as 1; state 4 skips acknowledging and posting but still
        // sends success false to the UI below.
        if (purchase.jsonObject.optInt("purchaseState", 1) != 4) {
            synchronized (this) {
                restoreInProgress = true;
            }

            // A missing "acknowledged" field defaults to true, so such a purchase is not
            // acknowledged again.
            if (!purchase.jsonObject.optBoolean("acknowledged", true)) {
                JSONObject json = purchase.jsonObject;
                // Prefers the "token" field and falls back to "purchaseToken".
                String token = json.optString("token", json.optString("purchaseToken"));
                if (token == null) {
                    MultiHandler.throwIllegalArgumentMessage("Purchase token must be set");
                    return;
                }
                AcknowledgePurchaseParams ack = new AcknowledgePurchaseParams();
                ack.token = token;
                synchronized (this) {
                    BillingClientImpl client = billingClient;
                    client.getClass();
                    // This manager is passed as the listener that receives the acknowledgement
                    // result.
                    client.acknowledgePurchase(ack, this);
                }
            }

            String originalJs = purchase.originalJson;
            // A null originalJson throws NullPointerException here, before anything is compared or
            // posted.
            originalJs.getClass();

            if (!flag) {
                if (ObjectsUtil.equal(EngineRegistry.getString(purchase.getOrderId(), ""), originalJs)) {
                    LOG.debug(purchase.getOrderId() + " order details did not change");
                } else {
                    flag = true;
                }
            }

            if (flag) {
                ScheduledExecutorService scheduler = ExecutorHolder.SCHEDULER;
                // The purchase and its JSON are handed to a JsBridgeTask that runs on the executor
                // rather than on this thread.
                ConcurrencyUtils.postToExecutor(new JsBridgeTask(purchase, originalJs, this, 2));
            }
        } else {
            purchase.jsonObject.optInt("purchaseState", 1);
        }

        // A "productIds" array takes precedence over a single "productId"; with neither present no
        // UI message is sent.
        ArrayList productIds = new ArrayList();
        JSONObject obj = purchase.jsonObject;
        if (obj.has("productIds")) {
            JSONArray idArray = obj.optJSONArray("productIds");
            if (idArray != null) {
                for (int i = 0; i < idArray.length(); i++) {
                    productIds.add(idArray.optString(i));
                }
            }
        } else if (obj.has("productId")) {
            productIds.add(obj.optString("productId"));
        }

        int size = productIds.size();
        for (int i = 0; i < size; i++) {
            String product = (String) productIds.get(i);
            JSONObject msgBodyObject;
            try {
                msgBodyObject = new JSONObject();
                // State 4 maps to 2 and anything else to 1, so "success" is true exactly when
                // purchaseState is not 4.
                int state = purchase.jsonObject.optInt("purchaseState", 1) != 4 ? 1 : 2;
                msgBodyObject.put("success", state == 1);
                msgBodyObject.put("id", purchase.getOrderId());
                msgBodyObject.put("productName", product);
            } catch (JSONException e) {
                LOG.errorWithException("failed to notify ui of pending purchase", e);
                // Only the product whose body failed is skipped; the remaining product IDs are
                // still reported.
                continue;
            }

            try {
                ClassLogger uiLog = ZalderaUI.logger;
                sendToUi(MessageBuilder.build("purchaseComplete", msgBodyObject));
            } catch (Exception e) {
                LOG.errorWithException("failed to build message", e);
            }
        }
    }

    /**
     * Clears restoreInProgress, which processPurchase sets again for each purchase whose state is
     * not 4, then either queries both purchase types or reports failure.
     */
    public final void restorePurchases(boolean interactive, boolean fromUser) {
        synchronized (this) {
            this.restoreInProgress = false;
            if (this.connected && this.billingClient != null) {
                this.restoringFlag = interactive;
                this.restoringPurchase = interactive;
                // One attempt per query type, matching the two queryPurchases calls below.
                this.restoreAttempts += 2;
                this.queryPurchases("subs", fromUser);
                this.queryPurchases("inapp", fromUser);
                try {
                    JSONObject msgBodyObject = new JSONObject();
                    msgBodyObject.put("isRestoringPurchase", true);
                    ClassLogger uiLog = ZalderaUI.logger;
                    this.sendToUi(MessageBuilder.build("setIsRestoringPurchase", msgBodyObject));
                } catch (Exception e) {
                    LOG.errorWithException("failed to build message", e);
                }
            } else {
                // Without a connection nothing is queried; a reconnect is attempted and the UI
                // gets restoreComplete with success false, plus an error text only when
                // interactive.
                this.startConnection();
                try {
                    JSONObject msgBodyObject = new JSONObject();
                    msgBodyObject.put("success", false);
                    if (interactive) {
                        msgBodyObject.put("resultMessage", this.context.getString(R.string.IAB_ERROR_SETUP));
                    }
                    ClassLogger uiLog = ZalderaUI.logger;
                    this.sendToUi(MessageBuilder.build("restoreComplete", msgBodyObject));
                } catch (Exception e) {
                    LOG.errorWithException("failed to build message", e);
                }
            }
        }
    }

    /**
     * Takes no lock itself; the callers in this class call it while holding this object's lock,
     * and billingClient must be non-null.
     */
    public final void queryPurchases(String productType, boolean fromUser) {
        BillingClientImpl client = this.billingClient;
        client.getClass();
        PurchaseQueryListener listener = new PurchaseQueryListener();
        listener.manager = this;
        listener.fromUser = fromUser;
        // Runs the query with a 30000 ms (30 s) timeout; when executeWithTimeout returns null, the
        // listener is called at once with the client's unavailable result and an empty list, so it
        // always gets an answer.
        if (BillingClientImpl.executeWithTimeout(new QueryTask(client, listener, productType), 30000L, new TargetDispatchRunnable(client, 19, listener), client.getHandler(), client.getExecutor()) == null) {
            BillingResult result = client.getUnavailableResult();
            client.reportEvent(25, 9, result);
            listener.onQueryResult(result, Collections.emptyList());
        }
    }

    /**
     * Example: starting from 0 retries, five calls without a successful setup each start a
     * connection and raise the count to 5; a sixth call only logs an error. Only setup code 0
     * resets the count.
     */
    public final void startConnection() {
        synchronized (this) {
            BillingClientImpl client = this.billingClient;
            // With no billing client the call does nothing.
            if (client != null) {
                if (this.connected) {
                    return;
                }

                if (this.connectionRetries >= 5) {
                    LOG.error("failed to connect to billing client");
                    return;
                }

                client.startConnection(this);
                ++this.connectionRetries;
                return;
            }
        }
    }
}
