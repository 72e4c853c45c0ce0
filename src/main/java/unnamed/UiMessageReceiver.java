/*
 * Receives broadcast intents for the UI object and dispatches on the action: applying a night-mode
 * theme, handling an in-app purchase verification result, forwarding a JSON message to the web
 * view, or posting news events. The purchase path reads the result code, receipt and registration
 * flag. It then notifies the UI of success, gives up after repeated failures, or schedules another
 * attempt to send the receipt. Unknown actions and a null action are ignored.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.zaldera.speedifyandroid.R;
import com.zaldera.speedifyandroid.ZalderaUI;
import com.zaldera.speedifysdk.IntentReceiver;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class UiMessageReceiver extends IntentReceiver {
    public final ZalderaUI ui;

    public UiMessageReceiver(ZalderaUI ui) {
        this.ui = ui;
    }

    @Override // com.zaldera.speedifysdk.IntentReceiver
    public final void handleIntent(Context context, Intent intent) {
        // getClass forces a NullPointerException on a null intent before anything is read.
        intent.getClass();
        String action = intent.getAction();
        if (action != null) {
            // Each case first matches the action's hash and then confirms the exact string with
            // equals, so an unrelated action with the same hash falls through to break.
            switch (action.hashCode()) {
                case -1465556809:
                    if (!action.equals("theme-updated")) {
                        break;
                    } else {
                        // Theme 2 is used when the extra is missing, and an extra of another type
                        // also yields the default 2 from getIntExtra.
                        if (intent.hasExtra("theme")) {
                            NightModeHelper.applyNightMode(ui, intent.getIntExtra("theme", 2));
                            return;
                        }
                        NightModeHelper.applyNightMode(ui, 2);
                        return;
                    }
                case -272836757:
                    if (!action.equals("report-iap-result")) {
                        break;
                    } else {
                        ZalderaUI.logger.debug("report-iap-result");
                        // Each extra is read in its own try, so one bad value falls back alone, to
                        // -1, null or false, while the others are still read.
                        int resultType;
                        try {
                            resultType = intent.getIntExtra("result_type", -1);
                        } catch (Exception e) {
                            ZalderaUI.logger.debug("Error retrieving result");
                            resultType = -1;
                        }
                        JSONObject receipt;
                        try {
                            String receiptStr = intent.getStringExtra("receipt");
                            if (receiptStr != null) {
                                // A receipt string that is not valid JSON ends up as null through
                                // the catch below.
                                receipt = new JSONObject(receiptStr);
                            } else {
                                receipt = null;
                            }
                        } catch (Exception e) {
                            ZalderaUI.logger.debug("Error retrieving receipt");
                            receipt = null;
                        }
                        boolean subscriptionRegistered;
                        try {
                            subscriptionRegistered = intent.getBooleanExtra("subscriptionRegistered", false);
                        } catch (Exception e) {
                            ZalderaUI.logger.debug("Error retrieving subscriptionRegistered");
                            subscriptionRegistered = false;
                        }
                        BillingManager billing = ui.billing;
                        // With no billing manager yet, the result is dropped without a log.
                        if (billing != null) {
                            if (receipt == null) {
                                BillingManager.LOG.debug("invalid receipt");
                                return;
                            }
                            // optString yields an empty string when the receipt has no orderId.
                            String orderId = receipt.optString("orderId");
                            Resources resources = billing.context.getResources();
                            // Result 404 is only logged, with no UI message and no retry.
                            if (resultType == 404) {
                                BillingManager.LOG.debug("Invalid purchase.");
                            } else if (Arrays.asList(new Integer[]{
                                    resources.getInteger(R.integer.USER_PURCHASE_SUCCESS),
                                    resources.getInteger(R.integer.USER_AUTHORIZED),
                                    resources.getInteger(R.integer.USER_PURCHASE_NOPRODUCT),
                                    resources.getInteger(R.integer.USER_PURCHASE_NOTACCEPTED)
                            }).contains(resultType)) {
                                // A resultType counts here only if it equals one of the four
                                // values read from integer resources.
                                BillingManager.LOG.debug("iap send successful " + orderId);
                                // The UI gets purchaseComplete with success true and the
                                // registration flag; a JSON failure still sends whatever fields
                                // were already set.
                                JSONObject msgData = new JSONObject();
                                try {
                                    msgData.put("success", true);
                                    msgData.put("subscriptionRegistered", subscriptionRegistered);
                                } catch (JSONException e) {
                                    BillingManager.LOG.errorWithException("failed to notify ui of pending purchase", e);
                                }
                                try {
                                    billing.sendToUi(MessageBuilder.build("purchaseComplete", msgData));
                                } catch (Exception e) {
                                    BillingManager.LOG.errorWithException("failed to build message", e);
                                }
                            } else {
                                // Any other result is a failed attempt. The per-order count in
                                // purchaseDetails is null before any retry, and retries stop at 5
                                // or more: a count of 4 schedules one more, 5 does not.
                                Integer retryCount = (Integer) billing.purchaseDetails.get(orderId);
                                if (retryCount != null && retryCount >= 5) {
                                    // Under the billing lock, a restore in progress gets a
                                    // restoreComplete failure with the verification-failed text.
                                    // Either way the method returns without retrying.
                                    synchronized (billing) {
                                        if (billing.restoringPurchase) {
                                            JSONObject msgData = new JSONObject();
                                            try {
                                                msgData.put("success", false);
                                                msgData.put("resultMessage", billing.context.getString(R.string.purchase_verification_failed));
                                            } catch (JSONException e) {
                                                BillingManager.LOG.errorWithException("failed to notify ui of pending purchase", e);
                                            }
                                            try {
                                                billing.sendToUi(MessageBuilder.build("restoreComplete", msgData));
                                            } catch (Exception e) {
                                                BillingManager.LOG.errorWithException("failed to build message", e);
                                            }
                                        }
                                        return;
                                    }
                                }
                                BillingManager.LOG.debug("Retry sending receipt " + orderId);
                                String receiptStr = receipt.toString();
                                receiptStr.getClass();
                                // The receipt is sent again after 5000 ms on the shared scheduler,
                                // and the current count, possibly null, is passed along.
                                RetryTask runnable = new RetryTask(billing, receiptStr, orderId, retryCount, 2);
                                ExecutorHolder.SCHEDULER.schedule(runnable, 5000L, TimeUnit.MILLISECONDS).getClass();
                            }
                        }
                        break;
                    }
                case -36090597:
                    // A post-ui-message without a json extra falls through and does nothing.
                    if (!action.equals("post-ui-message") || !intent.hasExtra("json")) {
                        break;
                    } else {
                        // The JSON string is forwarded unparsed.
                        ui.postToWebView(intent.getStringExtra("json"));
                        return;
                    }
                case 483440954:
                    if (!action.equals("messages-updated")) {
                        break;
                    } else {
                        ZalderaUI.postNewsEvents(ui);
                        return;
                    }
                default:
                    break;
            }
        }
    }
}
