/*
 * Runnable that runs one of several unrelated jobs chosen by taskType, using three untyped
 * argument slots whose meaning depends on that type. Type 0 parses a JSON web message of the form
 * {cmd, data} and acts on the activity behind the WebView or on the actions object in arg2,
 * posting alert work to that object's main handler. Type 1 runs a TaskCallable and posts its
 * result through a handler. Type 2 saves a purchase receipt and forwards it. Type 3 passes a
 * posted string to a web message listener. Type 4 and all other values hand the slots to static
 * BillingServiceConnector methods.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.webkit.WebView;

import androidx.webkit.WebMessageCompat;

import com.zaldera.speedifyandroid.ApplicationSearcher;
import com.zaldera.speedifyandroid.MessagingManager;
import com.zaldera.speedifyandroid.R;
import com.zaldera.speedifyandroid.ZalderaUI;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsBridgeTask implements Runnable {

    /**
     * Selects the branch in run(); any value other than 0 to 4 falls into the default branch,
     * which treats the slots like type 4 but calls connectManager instead.
     */
    public final int taskType;
    /**
     * The slots are cast inside each branch, so a slot holding the wrong type for the chosen
     * taskType fails only when run() executes.
     */
    public Object arg0;
    public Object arg1;
    public Object arg2;

    public JsBridgeTask(Object arg0, Object arg1, Object arg2, int taskType) {
        this.taskType = taskType;
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    /**
     * The slots start null; they must be assigned before run() is called, or the type-1 branch
     * fails when it posts to the handler.
     */
    public JsBridgeTask() {
        this.taskType = 1;
    }

    /**
     * The slot order differs from the parameter order: the source goes in arg0 and the WebView in
     * arg1, matching the casts in case 3.
     */
    public JsBridgeTask(WebView webView, WebMessageSource source, String message) {
        this.taskType = 3;
        this.arg1 = webView;
        this.arg0 = source;
        this.arg2 = message;
    }

    @Override
    public final void run() {
        switch (taskType) {
            case 0:
                // Type 0 slots: arg0 the WebMessageCompat, arg1 the WebView that received it, arg2
                // the actions object whose mainHandler receives alert and popup work.
                ZalderaActions zalderaActions = (ZalderaActions) this.arg2;
                Handler handler = zalderaActions.mainHandler;
                try {
                    // requireNonNull rejects a message with no string data; that rejection and any
                    // JSON parse error reach the outer catch and are only logged.
                    JSONObject object = new JSONObject(Objects.requireNonNull(((WebMessageCompat) this.arg0).getData()));
                    String command = object.optString("cmd");
                    // optString returns an empty string for a missing key, so a message without
                    // cmd is ignored without any log.
                    if (command != null && !"".equals(command)) {
                        JSONObject data = object.optJSONObject("data");
                        // Replacing a missing data object with an empty one lets every handler
                        // read its fields, which then come back as empty strings, 0 or false.
                        if (data == null) {
                            data = new JSONObject();
                        }
                        Context context = ((WebView) this.arg1).getContext();
                        // The cast assumes the WebView was built with an Activity context;
                        // otherwise the ClassCastException is logged by the outer catch and no
                        // command runs.
                        Activity activity = (Activity) context;
                        if ("generateLogs".equals(command)) {
                            String email = data.optString("email");
                            String msg = data.optString("message");
                            ZalderaActions.showNotificationPrompt(activity, email, msg);
                        } else if ("unhandledBack".equals(command)) {
                            // Commands that need the main UI activity do nothing when the hosting
                            // activity is some other type.
                            if (activity instanceof ZalderaUI) {
                                ZalderaUI ui = (ZalderaUI) activity;
                                ui.runOnUiThread(new UiTaskRunnable(ui, 2));
                            }
                        } else if ("restorePurchase".equals(command)) {
                            // userInitiated defaults to true when the page leaves it out.
                            boolean userInitiated = data.optBoolean("userInitiated", true);
                            try {
                                if (activity instanceof ZalderaUI) {
                                    ((ZalderaUI) activity).restorePurchases(userInitiated);
                                }
                            } catch (Exception e) {
                                ZalderaActions.log.errorWithException("failed to restore purchase", e);
                            }
                        } else if ("windowOpenExternal".equals(command)) {
                            ZalderaActions.launchExternalUrl(activity, data.optString("url"));
                        } else if ("captivePortalPopup".equals(command)) {
                            ZalderaActions.launchCaptivePortal(activity, data.optString("url"));
                        } else if ("shareJson".equals(command)) {
                            ZalderaActions.shareReferral(activity, data);
                        } else if ("facebookLike".equals(command)) {
                            String pageName = data.optString("pageName");
                            String likeUrl = data.optString("likeUrl");
                            data.optString("pageID");
                            ZalderaActions.likeOnFacebook(activity, pageName, likeUrl);
                        } else if ("clearSystemErrorAlert".equals(command)) {
                            // Alert changes are posted to the main handler rather than run here,
                            // so they execute on that handler's thread in the order they were
                            // posted.
                            handler.post(new DispatchRunnable(6, zalderaActions));
                        } else if ("clearErrorAlertFor".equals(command)) {
                            String groupId = data.optString("groupId");
                            handler.post(new AlertDismissTask(zalderaActions, groupId, 0));
                        } else if ("showAlertPopup".equals(command)) {
                            String message = data.optString("msg");
                            // optInt gives 0 when timeout is missing or cannot be read as a
                            // number.
                            int timeout = data.optInt("timeout");
                            String title = data.optString("title");
                            String requiredGid = data.optString("groupId");
                            // This is the same handler held in the local variable above.
                            zalderaActions.mainHandler.post(new AlertPopupTask(
                                            zalderaActions,
                                            requiredGid,
                                            activity,
                                            title,
                                            message,
                                            timeout));
                        } else if ("showConfirmPopup".equals(command)) {
                            String message = data.optString("msg");
                            int timeout = data.optInt("timeout");
                            String title = data.optString("title");
                            String requiredGid = data.optString("groupId");
                            String yesLabel = data.optString("yesText");
                            String noLabel = data.optString("noText");
                            data.optString("maybeText");
                            handler.post(
                                    new ConfirmPopupTask(
                                            requiredGid,
                                            activity,
                                            title,
                                            message,
                                            yesLabel,
                                            noLabel,
                                            timeout,
                                            zalderaActions));
                        } else if ("getPermissionList".equals(command)) {
                            ZalderaActions.sendPermissionList(activity);
                        } else if ("runPermission".equals(command)) {
                            zalderaActions.requestPermission(activity, data.optString("permissionId"));
                        } else if ("getPlatformFlags".equals(command)) {
                            try {
                                if (activity instanceof ZalderaUI) {
                                    ZalderaUI ui = (ZalderaUI) activity;
                                    // The flag work goes to ConcurrencyUtils.postToExecutor rather
                                    // than runOnUiThread, unlike the other UI tasks in this
                                    // switch.
                                    ConcurrencyUtils.postToExecutor(new UiTaskRunnable(ui, 0));
                                }
                            } catch (Exception e) {
                                ZalderaActions.log.errorWithException("failed to set platform flags", e);
                            }
                        } else if ("logInfo".equals(command)) {
                            String entry = data.optString("entry");
                            ZalderaActions.log.debug(entry);
                        } else if ("logError".equals(command)) {
                            String error = data.optString("entry");
                            String exception = data.optString("exception");
                            ClassLogger classLogger = ZalderaActions.log;
                            classLogger.error(error);
                            // The exception text is logged as a second error line only when it is
                            // present and not empty.
                            if (exception != null && !"".equals(exception)) {
                                classLogger.error(exception);
                            }
                        } else if ("doUIHostCrash".equals(command)) {
                            new CrashThread().start();
                        } else if ("loadProducts".equals(command)) {
                            // products, and product below, are null when the key is absent and are
                            // passed on without a check.
                            JSONArray products = data.optJSONArray("products");
                            try {
                                if (activity instanceof ZalderaUI) {
                                    ((ZalderaUI) activity).populateProducts(products);
                                }
                            } catch (Exception e) {
                                ZalderaActions.log.errorWithException("failed to load products", e);
                            }
                        } else if ("buyProduct".equals(command)) {
                            JSONObject product = data.optJSONObject("product");
                            try {
                                if (activity instanceof ZalderaUI) {
                                    ((ZalderaUI) activity).startPurchase(product);
                                }
                            } catch (Exception e) {
                                ZalderaActions.log.errorWithException("failed to purchase", e);
                            }
                        } else if ("queryAllApplications".equals(command)) {
                            activity.startActivity(new Intent(activity, ApplicationSearcher.class));
                        } else if ("triggerLocalNetworkPermission".equals(command)) {
                            if (activity instanceof ZalderaUI) {
                                ZalderaUI ui = (ZalderaUI) activity;
                                ui.runOnUiThread(new LocalNetworkTask(ui, 0));
                            }
                        } else if ("openLanguages".equals(command)) {
                            try {
                                // The per-app language settings screen exists only from API 33
                                // (TIRAMISU); on older systems this command does nothing.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    Intent intent = new Intent(Settings.ACTION_APP_LOCALE_SETTINGS);
                                    // The package: URI points the settings screen at this app
                                    // rather than at the general language list.
                                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                                    activity.startActivity(intent);
                                }
                            } catch (Exception e) {
                                ZalderaActions.log.errorWithException("open languages failed", e);
                            }
                        } else if ("manageSubscription".equals(command)) {
                            ZalderaActions.openSubscriptionManagement(zalderaActions, activity, data.optString("product"));
                        } else if ("showDisconnectNotification".equals(command)) {
                            ZalderaActions.showDisconnectNotification(zalderaActions, activity, data.optJSONObject("notification"));
                        } else if ("cancelDisconnectNotifications".equals(command)) {
                            // Both tags are cancelled, so neither the disconnect notifications nor
                            // the weekly inactivity notifications remain visible.
                            MessagingManager.cancelNotificationsByTag(activity, "disconnect");
                            MessagingManager.cancelNotificationsByTag(activity, "weeklyNotification-inactive");
                        } else if ("requestReview".equals(command)) {
                            ZalderaActions.log.debug("requestReview");
                            ZalderaActions.requestInAppReview(activity);
                        } else if ("playHaptic".equals(command)) {
                            ZalderaActions.vibrateOnKillswitch(zalderaActions, activity);
                        } else if ("restartService".equals(command)) {
                            try {
                                // A null client from EngineRegistry means there is nothing to
                                // restart; restart failures are logged and not rethrown.
                                ZalderaClientBase clientEngine = EngineRegistry.getClient(activity);
                                if (clientEngine != null) {
                                    clientEngine.restart();
                                }
                            } catch (Exception e) {
                                ZalderaActions.log.errorWithException("failed to restart service", e);
                            }
                        }
                    }
                } catch (Exception e) {
                    ZalderaActions.log.errorWithException("failed processing message", e);
                }
                return;
            case 1:
                // Type 1 slots: arg0 the callable, arg1 the result holder, arg2 the Handler; the
                // result reaches the holder through that handler rather than on the thread running
                // this task.
                Object taskResult = null;
                try {
                    taskResult = ((TaskCallable) this.arg0).call();
                } catch (Exception ignored) {
                    // a failed call posts a null result
                }
                ResultHolder holder = (ResultHolder) this.arg1;
                ((Handler) this.arg2).post(new TargetDispatchRunnable(holder, 9, taskResult));
                return;
            case 2:
                ClassLogger classLogger = BillingLogs.logger;
                Purchase purchase = (Purchase) this.arg0;
                // The value stored is the order ID and the key is the token, despite the local
                // variable's name.
                String purchaseToken = purchase.getOrderId();
                String token = (String) this.arg1;
                EngineRegistry.putString(token, purchaseToken);

                BillingManager manager = (BillingManager) this.arg2;
                Context context = manager.context;

                // The receipt path is <files dir>/<data-path string resource>/store_receipt.txt.
                // The directory is not created here, so if it is missing the stream cannot open
                // and only a warning is logged.
                String zalderaDataPath = context.getFilesDir().getAbsolutePath() + "/" + context.getString(R.string.zaldera_data_path);
                File data = new File(zalderaDataPath, "store_receipt.txt");
                try {
                    FileOutputStream stream = new FileOutputStream(data);
                    try {
                        // The token is written as UTF-8, and the FileOutputStream replaces any
                        // earlier receipt in the file.
                        byte[] containerBytes = token.getBytes(StandardCharsets.UTF_8);
                        containerBytes.getClass();
                        stream.write(containerBytes);
                        stream.close();
                    } catch (Throwable exc) {
                        try {
                            throw exc;
                        } finally {
                            ObjectsUtil.closeSuppressed(stream, exc);
                        }
                    }
                    stream.close();
                } catch (Exception exc2) {
                    BillingManager.LOG.warnWithException("Could not save receipt to storage", exc2);
                }

                // The order is still recorded in purchaseDetails with value 0, and the receipt
                // still goes to the daemon, when saving the file failed, because the catch above
                // does not return.
                manager.purchaseDetails.put(purchase.getOrderId(), 0);
                BillingManager.sendReceiptToDaemon(manager, token);
                return;
            case 3:
                // Type 3 slots: arg0 the message source holding the listener and flags, arg1 the
                // WebView, arg2 the message text.
                WebView webView = (WebView) this.arg1;
                try {
                    String url = webView.getUrl();
                    // A WebView that has no URL yet is reported under the literal string "null",
                    // which Uri.parse still accepts.
                    if (url == null) {
                        url = "null";
                    }
                    Uri uri = Uri.parse(url);
                    uri.getClass();
                    ((WebMessageSource) this.arg0).listener.onPostMessage(webView, new WebMessageCompat((String) this.arg2), uri, ((WebMessageSource) this.arg0).flags);
                } catch (Exception e) {
                    // Listener exceptions are logged here so they do not escape the runnable.
                    WebViewLogs.logger.errorWithException("failed to receive posted message", e);
                }
                return;
            case 4:
                // Type 4 slots: arg0 the connector, arg1 the billing event, arg2 the DSCP
                // settings, all passed on unchanged.
                BillingServiceConnector client = (BillingServiceConnector) this.arg0;
                BillingServiceConnector.dispatchEvent(client, (BillingEvent) this.arg1, (DscpSettings) this.arg2);
                return;
            default:
                BillingServiceConnector client2 = (BillingServiceConnector) this.arg0;
                BillingServiceConnector.connectManager(client2, (CallbackLogger) this.arg1, (BillingManager) this.arg2);
                return;
        }
    }
}
