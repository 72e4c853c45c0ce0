/*
 * Turns messages posted by a WebView page into Android actions. onPostMessage wraps the reply
 * proxy as the activity's page channel and runs any runnables queued in the activity. It then
 * hands the message to a JsBridgeTask on an executor. The static helpers do individual jobs:
 * permission prompts, and permission reports posted back to the page. They also run the in-app
 * review flow, schedule notifications and open the captive portal and external links. Others
 * vibrate, open subscription management and share. Dialogs are tracked in a static map of weak
 * references keyed by alert id.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.util.Log;
import android.webkit.WebView;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.webkit.JavaScriptReplyProxy;
import androidx.webkit.WebMessageCompat;
import androidx.webkit.WebViewCompat;

import com.google.android.gms.common.api.Status;
import com.zaldera.speedifyandroid.CaptivePortalUI;
import com.zaldera.speedifyandroid.InternalWebView;
import com.zaldera.speedifyandroid.MessagingManager;
import com.zaldera.speedifyandroid.R;
import com.zaldera.speedifyandroid.ZalderaUI;
import com.zaldera.speedifysdk.VPNPermissionInitialize;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ZalderaActions implements WebViewCompat.WebMessageListener {
    /**
     * Handler bound to the main looper, for posting work that must run on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final ClassLogger log = new ClassLogger(ZalderaActions.class);

    /**
     * Created and registered with the client at most once per instance; later VPN requests reuse
     * it.
     */
    public VpnPermissionCallback vpnPermissionListener;
    /**
     * Static, so it is shared by every instance and activity. Weak references let a dialog be
     * garbage-collected while its id stays in the map until dismissDialog removes it.
     */
    public static final HashMap<String, WeakReference<AlertDialog>> dialogs = new HashMap();

    /** The page's postMessage through the WebView's message listener; the reply proxy answers the page. */
    @Override
    public final void onPostMessage(WebView view, WebMessageCompat message, Uri uri, boolean isMainFrame, JavaScriptReplyProxy replyProxy) {
        // A new StartupPermissions wrapper is made around the reply proxy for each message;
        // isMainFrame is not passed on.
        onPostMessage(view, message, uri, new StartupPermissions(replyProxy));
    }

    /**
     * The page channel is set and the queue is drained before the message is dispatched, so queued
     * work runs first and already has the channel in place.
     */
    public final void onPostMessage(WebView view, WebMessageCompat message, Uri uri, StartupPermissions permissions) {
        // store off the pageChannel
        // so we can check features in the activity
        try {
            Context context = view.getContext();
            Activity activity = (Activity) context;
            if (activity instanceof ZalderaUI) {
                ZalderaUI ui = (ZalderaUI) activity;
                ui.pageChannel = permissions;
                // Removes entries from the front until the list is empty, so runnables run in the
                // order they were queued. A runnable that throws is logged and the remaining ones
                // still run.
                while (!ui.messageQueue.isEmpty()) {
                    try {
                        ((Runnable) ui.messageQueue.remove(0)).run();
                    } catch (Exception ex) {
                        ZalderaUI.logger.errorWithException("failed to run onLoadCompleted runnable", ex);
                    }
                }
            }
        } catch (Exception ex) {
            // the cast above fails when the view's context is not an Activity
        }

        // Dispatch happens even when the context is not a ZalderaUI or the cast above failed.
        ConcurrencyUtils.postToExecutor(new JsBridgeTask(message, view, this, 0));
    }

    /**
     * With a null or empty url the prompt is text only; otherwise a link item pairs the url with
     * the text. Either way startNewsTask receives a one-item list.
     */
    public static void showNotificationPrompt(Activity activity, String url, String text) {
        if (url == null || url.length() == 0) {
            List list = Arrays.asList(new PromptItem[]{new TextPromptItem(text)});
            MessagingHelper.startNewsTask(activity, list);
        } else {
            List list = Arrays.asList(new PromptItem[]{new LinkPromptItem(url, text)});
            MessagingHelper.startNewsTask(activity, list);
        }
    }

    /**
     * Handles "push" and a second constant-string branch that sets up VPN permission; any other
     * value does nothing. Exceptions from either branch are logged and not rethrown.
     */
    public final void requestPermission(Activity activity, String permission) {
        try {
            if ("push".equals(permission)) {
                boolean askedBefore = EngineRegistry.getBoolean("perm_asked_push", false);
                if (!askedBefore) {
                    // The system dialog (request code 100) is shown only on API 33+, but the asked
                    // flag is stored on every version, so the next call always opens the settings
                    // screen.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        PermissionCompat.requestPermissions(activity, new String[]{"android.permission.POST_NOTIFICATIONS"}, 100);
                    }
                    EngineRegistry.putValue(Boolean.TRUE, "perm_asked_push");
                } else {
                    // just send them to settings:
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    // Opens this package's app details screen, where the user can change
                    // notification permission themselves.
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                }
            } else if ("".equals(permission)) {
                // If no client exists yet, nothing is registered and the next request tries again.
                if (this.vpnPermissionListener == null) {
                    ZalderaClientBase instance = EngineRegistry.getClient(null);
                    if (instance != null) {
                        this.vpnPermissionListener = new VpnPermissionCallback(this, activity);
                        instance.listenersA.addListener(this.vpnPermissionListener);
                    }
                }

                initializeVPNPermission(activity);
                if (activity instanceof ZalderaUI) {
                    try {
                        JSONObject e = new JSONObject();
                        // Tells the page a VPN permission request is pending; failures here are
                        // ignored so the flag below is still stored.
                        e.put("active", true);
                        ((ZalderaUI) activity).postToWebView(MessageBuilder.build("setVpnPermissionRequestPending", e));
                    } catch (Exception ignored) {
                    }
                }

                // Stored once the request has been started, whether or not permission ends up
                // granted.
                EngineRegistry.putValue(Boolean.TRUE, "perm_asked_vpn");
            }
        } catch (Exception ex) {
            log.errorWithException("could not run permission", ex);
        }

    }

    /**
     * VpnService.prepare returns null when permission is already held, and the result is then
     * reported as granted at once. Otherwise VPNPermissionInitialize is started to show the system
     * consent screen. Any exception reports a denial.
     */
    private static void initializeVPNPermission(Activity activity) {
        try {
            VPNPermissionInitialize.logger.debug("initializeVPNPermission");
            if (VpnService.prepare(activity) != null) {
                Intent intent = new Intent(activity, VPNPermissionInitialize.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } else {
                MathUtils.onVpnPermissionResult(true);
            }
        } catch (Exception ex) {
            VPNPermissionInitialize.logger.errorWithException("Exception initializing VPN permission", ex);
            MathUtils.onVpnPermissionResult(false);
        }

    }

    /**
     * Builds a review client and a holder bound to the main looper, then gets a task for review
     * info. The task fails at once when there is no service connection; otherwise a request posted
     * on the connection's handler completes it. In both cases MultiTaskRunner is added as a
     * listener with the holder and the activity.
     */
    public static void requestInAppReview(Activity activity) {
        Context context = activity.getApplicationContext();
        // Falls back to the activity itself when getApplicationContext returns null.
        if (context == null) {
            context = activity;
        }

        ReviewServiceClient serviceClient = new ReviewServiceClient(context);

        ReviewInfoHolder holder = new ReviewInfoHolder();
        holder.handler = new Handler(Looper.getMainLooper());
        holder.client = serviceClient;
        ReviewServiceClient manager = holder.client;

        PlayCoreLogger reviewLogger = ReviewServiceClient.logger;
        reviewLogger.info("requestInAppReview (%s)", new Object[]{manager.packageName});
        ReviewServiceConnection connection = manager.connection;
        ServerInfo future;
        if (connection == null) {
            if (Log.isLoggable("PlayCore", Log.ERROR)) {
                Log.e("PlayCore", PlayCoreLogger.format(reviewLogger.tag,
                        "Play Store app is either not installed or not the official version", new Object[0]));
            }
            // Code -1 is used both for the message lookup and for the Status. If the lookup has no
            // entry, the text after the colon is empty, giving "Review Error(-1): ".
            Integer errorCode = -1;
            String message = String.format(Locale.getDefault(), "Review Error(%d): %s", errorCode,
                    !ReviewErrorCodes.messages.containsKey(errorCode) ? ""
                    : ReviewErrorCodes.messages.get(errorCode)
                    + " (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#"
                    + ReviewErrorCodes.names.get(errorCode) + ")");
            Status status = new Status(-1, message);
            ReviewApiException error = new ReviewApiException(status);
            TaskCompletionSource failed = new TaskCompletionSource();
            failed.setException(error);
            future = failed.task;
        } else {
            TaskCompletionSource source = new TaskCompletionSource();
            // The same completion source is passed in both completion positions of the listener
            // and of the request.
            ReviewInfoListener listener = new ReviewInfoListener(manager, source, source);
            ReviewRequestRunnable request = new ReviewRequestRunnable(connection, source, source, listener);
            connection.getHandler().post(request);
            future = source.task;
        }

        // The listener runs once the task completes, whether with review info or with the error
        // built above.
        future.addListener(new MultiTaskRunner(holder, 1, activity));

    }

    /**
     * Builds a scheduled-notification payload from the page's JSON. title, subtitle, url (as
     * link_url) and identifier (as content_tag) are copied into the message part. start_date is
     * set "day" days from now. Missing keys become empty strings or 0 through the opt* getters,
     * and any exception is logged.
     */
    public static final void showDisconnectNotification(ZalderaActions actions, Activity activity, JSONObject jsonObject) {
        try {
            log.debug("showDisconnectNotification" + jsonObject);
            JSONObject payload = new JSONObject();
            payload.put("", jsonObject.optLong(""));
            JSONObject message = new JSONObject();
            message.put("title", jsonObject.optString("title"));
            message.put("subtitle", jsonObject.optString("subtitle"));
            message.put("link_url", jsonObject.optString("url"));
            message.put("content_tag", jsonObject.optString("identifier"));
            // optLong gives 0 when the key is missing, and the int cast truncates very large
            // values. A day of 3 schedules three days ahead; 0 or a negative day resolves to the
            // current time or earlier, which the clamp below moves to two minutes from now.
            int day = (int) jsonObject.optLong("day");
            Calendar targetCal = Calendar.getInstance();
            targetCal.add(Calendar.DATE, day);
            Calendar nowCal = Calendar.getInstance();
            nowCal.add(Calendar.MINUTE, 2);
            // never schedule less than two minutes from now
            if (targetCal.compareTo(nowCal) < 0) {
                targetCal = nowCal;
            }

            Date targetTime = targetCal.getTime();
            String isoDate = null;

            try {
                isoDate = new SimpleDateFormat("", Locale.US).format(targetTime);
            } catch (Exception ex) {
                LogHolder.logger.errorWithException("failed to format date string " + targetTime, ex);
            }

            payload.put("start_date", isoDate);
            payload.put("message", message);
            MessagingHelper.scheduleNotification(activity, payload);
        } catch (Exception ex) {
            log.errorWithException("failed to show disconnect notification", ex);
        }

    }

    /**
     * Cancels the captive-portal notification, then opens CaptivePortalUI at startUrl with the
     * JSON {"type":"captivePortalClosed"} passed as the onCloseMessage extra.
     */
    public static void launchCaptivePortal(Activity activity, String startUrl) {
        try {
            log.debug("launching captive portal");

            JSONObject onCloseJson = new JSONObject();
            try {
                onCloseJson.put("type", "captivePortalClosed");
            } catch (JSONException e) {
                log.errorWithException("failed to build onCloseMessage", e);
            }
            String onCloseMessage = onCloseJson.toString();

            MessageBuilder.cancelNotification(R.integer.CAPTIVE_PORTAL_NOTIFICATION_ID, activity, "zaldera_captiveportal");
            Intent browserIntent = new Intent(activity, CaptivePortalUI.class);
            browserIntent.putExtra("onCloseMessage", onCloseMessage);
            browserIntent.putExtra("url", startUrl);
            activity.startActivity(browserIntent);
        } catch (Exception e) {
            log.errorWithException("could not launch internal url", e);
        }

    }

    /**
     * Dismisses the dialog stored under alertId, if it still exists, and removes the entry;
     * unknown ids do nothing. A dialog that was already collected is skipped, but its entry is
     * still removed.
     */
    public static final void dismissDialog(ZalderaActions actions, String alertId) {
        if (dialogs.containsKey(alertId)) {
            WeakReference<AlertDialog> ref = dialogs.get(alertId);
            if (ref != null) {
                AlertDialog dialog = ref.get();
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialogs.remove(alertId);
            }
        }

    }

    /**
     * Reports permission state to the page as setPermissionList. It always includes a VPN entry
     * with its enabled flag, and on API 33+ a push entry with the current notification state.
     * Nothing is sent unless the activity is a ZalderaUI.
     */
    public static void sendPermissionList(Activity activity) {
        JSONObject obj = new JSONObject();
        try {
            try {
                JSONArray permissions = new JSONArray();
                boolean hasVPNPermission = EngineRegistry.hasVpnPermission(activity);
                JSONObject vpnPermission = new JSONObject();
                vpnPermission.put("", true);
                vpnPermission.put("", "");
                vpnPermission.put("enabled", hasVPNPermission);
                permissions.put(vpnPermission);
                // The pending notice is posted only when VPN permission is missing, and it is sent
                // before the permission list.
                if (!hasVPNPermission && activity instanceof ZalderaUI) {
                    try {
                        JSONObject vpnPermissionMsg = new JSONObject();
                        vpnPermissionMsg.put("active", true);
                        ZalderaUI ui = (ZalderaUI) activity;
                        ui.postToWebView(MessageBuilder.build("setVpnPermissionRequestPending", vpnPermissionMsg));
                    } catch (Exception ignored) {
                    }
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    NotificationManagerCompat pushPermission = NotificationManagerCompat.from(activity);
                    JSONObject pushPermissionMsg = new JSONObject();
                    pushPermissionMsg.put("isNotification", true);
                    pushPermissionMsg.put("", "push");
                    pushPermissionMsg.put("allowSkip", true);
                    pushPermissionMsg.put("enabled", pushPermission.areNotificationsEnabled());
                    pushPermissionMsg.put("launched", true);
                    permissions.put(pushPermissionMsg);
                }

                obj.put("permissions", permissions);
            } catch (JSONException ex) {
                log.debug("Exception creating permissions object");
            }

            if (!(activity instanceof ZalderaUI)) {
                return;
            }
        } catch (Exception ex) {
            log.errorWithException("could not get permission list", ex);
            return;
        }

        try {
            // Failures while sending are ignored without logging.
            JSONObject jsonToSend = new JSONObject();
            jsonToSend.put("permissionObject", obj);
            ((ZalderaUI) activity).postToWebView(MessageBuilder.build("setPermissionList", jsonToSend));
        } catch (Exception ignored) {
        }

    }

    /**
     * Vibrates briefly when the VIBRATE permission is granted and returns silently otherwise. On
     * API 31+ it uses VibratorManager's default vibrator. On API 29+ it plays
     * VibrationPattern.createEffect; older versions vibrate for 150 ms.
     */
    public static final void vibrateOnKillswitch(ZalderaActions actions, Activity activity) {
        try {
            int hasPermission = ContextCompat.checkSelfPermission(activity, "android.permission.VIBRATE");
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            Vibrator vibrator;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                vibrator = ((VibratorManager) activity.getSystemService("vibrator_manager")).getDefaultVibrator();
            } else {
                vibrator = (Vibrator) activity.getSystemService("vibrator");
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                vibrator.vibrate(VibrationPattern.createEffect());
            } else {
                vibrator.vibrate(150L);
            }
        } catch (Exception ex) {
            log.errorWithException("failed to vibrate on killswitch", ex);
        }

    }

    /**
     * Opens the page through the Facebook app's URL form when that app is installed, and uses the
     * given url as is otherwise. Installed versions at or above the threshold get facebook_url_2
     * plus url; lower versions get facebook_url_1 plus fbID.
     */
    public static void likeOnFacebook(Activity activity, String fbID, String url) {
        try {
            PackageManager packageManager = activity.getPackageManager();
            String uri = url;
            try {
                int versionNumber;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // On API 33+ the flags-object overload of getPackageInfo is used, with flags
                    // from BackDispatcherCompat.
                    versionNumber = packageManager.getPackageInfo("com.facebook.katana", BackDispatcherCompat.packageInfoFlags()).versionCode;
                } else {
                    versionNumber = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
                }

                // the installed Facebook app's version decides which page URL form is used
                uri = versionNumber >= 3002850 ? activity.getString(R.string.facebook_url_2) + url : activity.getString(R.string.facebook_url_1) + fbID;
            } catch (PackageManager.NameNotFoundException ignored) {
                // without the Facebook app the given url is opened as is
            }

            Intent facebookIntent = new Intent("android.intent.action.VIEW");
            facebookIntent.setData(Uri.parse(uri));

            activity.startActivity(facebookIntent);
        } catch (Exception ex) {
            log.errorWithException("failed to like on facebook", ex);
        }

    }

    /**
     * In automotive or car mode the URL opens in the in-app InternalWebView; otherwise a VIEW
     * intent lets the system pick a handler. Failures such as no matching activity are logged.
     */
    public static void launchExternalUrl(Activity activity, String startUrl) {
        try {
            log.debug("launching external " + startUrl);
            Uri uri = Uri.parse(startUrl);
            boolean autoMode = AutomotiveDetector.isAutomotive(activity) || AutomotiveDetector.isCarMode(activity);
            Intent browserIntent;
            if (autoMode) {
                browserIntent = new Intent(activity, InternalWebView.class);
                browserIntent.setData(uri);
                activity.startActivity(browserIntent);
            } else {
                browserIntent = new Intent("android.intent.action.VIEW", uri);
                activity.startActivity(browserIntent);
            }
        } catch (Exception ex) {
            log.errorWithException("could not launch external url", ex);
        }

    }

    /**
     * Opens the Play Store subscriptions page for this app's package, with sku appended to the
     * query as given.
     */
    public static final void openSubscriptionManagement(ZalderaActions actions, Activity activity, String sku) {
        try {
            log.debug("opening manage subscription");
            Intent subscriptionIntent = (new Intent("android.intent.action.VIEW")).setData(Uri.parse("https://play.google.com/store/account/subscriptions?package=com.zaldera.speedifyandroid&sku=" + sku));
            activity.startActivity(subscriptionIntent);
        } catch (Exception ex) {
            log.errorWithException("manage subscription failed", ex);
        }

    }

    /**
     * Needs referralText, referralUrl and instructionText. getString throws on a missing key,
     * which is logged and nothing is shared. Otherwise "referralText referralUrl" is shared as
     * plain text through a chooser titled with instructionText.
     */
    public static void shareReferral(Activity activity, JSONObject referrer) {
        String referralText;
        String referralUrl;
        String instructionText;
        try {
            referralText = referrer.getString("referralText");
            referralUrl = referrer.getString("referralUrl");
            instructionText = referrer.getString("instructionText");
            String shareFullText = referralText + " " + referralUrl;

            ShareCompat.IntentBuilder shareDialog = new ShareCompat.IntentBuilder(activity);
            shareDialog.setType("text/plain");
            shareDialog.setText(shareFullText);
            shareDialog.setChooserTitle(instructionText);
            shareDialog.startChooser();
        } catch (Exception ex) {
            log.errorWithException("share failed", ex);
        }

    }
}
