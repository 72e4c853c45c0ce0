/*
 * Queues outgoing websocket commands with a 30-second timeout, refreshes launcher shortcuts for an
 * engine state, and reacts to four incoming message names. sendWebsocketCommand appends a
 * timestamped CallbackEntry to pendingRequests under that list's lock and schedules timeoutTask on
 * the "apiTimeout" handler thread that the constructor creates. onMessage either stores request
 * data and schedules a messaging pull, rebroadcasts an in-app purchase result as an intent,
 * updates the Sentry dsn and environment, or shows a data-usage notification limited per nag type.
 * Three of the four message branches act only while isServiceRunning() is false.
 */
package com.zaldera.speedifyandroid;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConcurrencyUtils;
import unnamed.NotificationBuilder;
import unnamed.MessageBuilder;
import unnamed.Messages;
import unnamed.EngineRegistry;
import unnamed.MessagingHelper;
import unnamed.InitTask;
import unnamed.AlertHandler;
import unnamed.CallbackEntry;
import unnamed.BroadcastUtil;
import unnamed.SentryConfig;
import unnamed.ZalderaClientBase;
import unnamed.ClassLogger;
import unnamed.TimeoutTask;

public final class SDKWrapper extends ZalderaClientBase {
    public static final ClassLogger log = new ClassLogger(SDKWrapper.class);
    /**
     * Prefix of the per-type settings key that records when a usage nag was last shown, giving
     * keys such as "nagShowTime_usage75".
     */
    public static final String nagShowTimePrefix = "nagShowTime_";

    /**
     * Commands sent and not yet resolved, in send order, guarded by synchronizing on the list
     * itself as sendWebsocketCommand does.
     */
    public final ArrayList<CallbackEntry> pendingRequests;
    public int adapterCount;
    public String lastError;
    /**
     * Handler bound to the "apiTimeout" thread, so timeoutTask runs there rather than on the
     * caller's thread.
     */
    public final Handler timeoutHandler;

    public final TimeoutTask timeoutTask;
    public int stateCode;
    public ArrayList captiveNetworks;
    public boolean captivePortalPrompted;

    private NetworkSharingNotifications netshareNotificationsReceiver;

    /**
     * Stamps each entry with the monotonic elapsedRealtime clock, so its age is unaffected by
     * wall-clock changes; a null cbJson is stored as is and only skips the second log line.
     */
    public final void sendWebsocketCommand(String command, String cbJson) {
        log.info("DEBUG URL API: sending websocket for command : ".concat(command));
        if (cbJson != null) {
            log.info("DEBUG URL API: from callback : ".concat(cbJson));
        }
        synchronized(pendingRequests) {
            CallbackEntry entry = new CallbackEntry();
            entry.command = command;
            entry.callbackId = cbJson;
            entry.timestamp = SystemClock.elapsedRealtime();
            this.pendingRequests.add(entry);
        }

        // Each call posts timeoutTask again 30 000 ms from now without removing earlier posts, so
        // three sends schedule three runs.
        this.timeoutHandler.postDelayed(this.timeoutTask, 30000L);
    }

    /**
     * The handler thread is started before getLooper(), which waits until that thread's looper
     * exists; timeoutTask is created before any send can post it.
     */
    public SDKWrapper(Zaldera zaldera) {
        super(zaldera, zaldera.getString(R.string.zaldera));
        pendingRequests = new ArrayList<>();
        timeoutTask = new TimeoutTask(this, 0);

        // InitTask with argument 0 runs on a background thread only on Android 10 (Q) and above.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            ConcurrencyUtils.runInBackground(new InitTask(zaldera, 0));
        }

        HandlerThread timeoutThread = new HandlerThread("apiTimeout");
        timeoutThread.start();
        timeoutHandler = new Handler(timeoutThread.getLooper());
        final AlertHandler callback = new AlertHandler(this, zaldera);
        setConfig(callback);

        // The network-sharing listener is registered only if isServiceRunning() is true at
        // construction; otherwise the field stays null.
        if(isServiceRunning()) {
            netshareNotificationsReceiver = new NetworkSharingNotifications(zaldera);
            listenersA.addListener(netshareNotificationsReceiver);
        }
    }

    /**
     * After Messages.indexOf, index 2 publishes the primary shortcut; 3, 4 and anything 6 or above
     * publish the secondary one; other values such as 0, 1, 5 or negatives publish an empty list.
     * Any exception is logged, not thrown.
     */
    public static final void updateLauncherShortcuts(SDKWrapper sdkWrapper, int state) {
        try {
            Context context = sdkWrapper.getContext();
            ArrayList shortcuts = new ArrayList<>();
            state = Messages.indexOf(state);
            if (state < 6 && state != 3 && state != 4) {
                if (state == 2) {
                    shortcuts.add(EngineRegistry.createPrimaryShortcut(context));
                }
            }
            else {
                shortcuts.add(EngineRegistry.createSecondaryShortcut(context));
            }
            EngineRegistry.setLauncherShortcuts(context, shortcuts);
        }
        catch (Exception e) {
            log.logException("failed setting launcher shortcuts", e);
        }
    }

    @Override
    public final void onMessage(String message, JSONObject data) {
        // The hash code picks a branch and equals confirms the exact name; an unknown name, or
        // another string sharing a hash, returns without action.
        switch(message.hashCode()) {
            case 195335150:
                if (!message.equals("report_request_post_data")) {
                    return;
                }
                if(!this.isServiceRunning()) {
                    // Stores the payload text under the key "request_post_data" (value first, key
                    // second, as putString is called throughout) before the pull is scheduled.
                    EngineRegistry.putString(data.toString(), "request_post_data");
                    MessagingHelper.scheduleMessagingPull(this.getContext());
                }
                return;
            case 1499419599:
                if (!message.equals("report_iap_result")) {
                    return;
                }
                if(!this.isServiceRunning()) {
                    int resultType = -1;
                    log.info("Received report_iap_result websocket");
                    String receipt = "";
                    boolean subscriptionRegistered = false;

                    // Each field is read in its own try, so a missing or mistyped field keeps its
                    // default of -1, "" or false without stopping the other reads, and the intent
                    // is sent in every case.
                    try {
                        resultType = data.getInt("type");
                        String resultText = "IAP Result: " + resultType;
                        log.info(resultText);
                    } catch (Exception e) {
                        log.error("Exception getting data from message");
                    }

                    try {
                        JSONObject receiptJson = data.getJSONObject("receipt");
                        if(receiptJson != null) {
                            receipt = receiptJson.toString();
                        }
                    } catch (Exception e) {
                        log.error("Exception getting receipt from message");
                    }

                    try {
                        subscriptionRegistered = data.getBoolean("subscriptionRegistered");
                    } catch (Exception e) {
                        log.error("Exception getting subscriptionRegistered from message");
                    }

                    BroadcastUtil.send(this.getContext(), (new Intent("report-iap-result")).putExtra("result_type", resultType).putExtra("receipt", receipt).putExtra("subscriptionRegistered", subscriptionRegistered));
                }
                return;
            case -117753805:
                if(!message.equals("report_feature_flags")) {
                    return;
                }

                Context context = this.getContext();

                String dsn;
                String environment;
                // With sentrySettings present, a JSON null for dsn or environment becomes Java
                // null; without it, the dsn comes from the default_sentry_dsn resource, an empty
                // resource counts as null, and environment is null.
                JSONObject sentrySettings = data.optJSONObject("sentrySettings");
                if (sentrySettings != null) {
                    dsn = sentrySettings.isNull("dsn") ? null : sentrySettings.optString("dsn");
                    if (!sentrySettings.isNull("environment")) {
                        environment = sentrySettings.optString("environment");
                    } else {
                        environment = null;
                    }
                } else {
                    dsn = context.getString(R.string.default_sentry_dsn);
                    environment = null;
                    if (dsn != null && "".equals(dsn)) {
                        dsn = null;
                    }
                }

                // TextUtils.equals treats two nulls as equal, so the static values, stored
                // settings and SentryConfig.configure change only when dsn or environment differs
                // from the current value.
                if (!TextUtils.equals(dsn, SentryConfig.dsn) || !TextUtils.equals(environment, SentryConfig.environment)) {
                    SentryConfig.dsn = dsn;
                    SentryConfig.environment = environment;
                    EngineRegistry.putString(dsn, "sentry_dsn");
                    EngineRegistry.putString(environment, "sentry_environment");
                    SentryConfig.configure(context);
                    return;
                }
                return;
            case 1931703177:
                if (!message.equals("report_nag")) {
                    return;
                }

                // Nags are skipped while isServiceRunning() is true or ZalderaUI.uiActive is set.
                if (!this.isServiceRunning() && !ZalderaUI.uiActive) {
                    try {
                        String type = data.getString("type");
                        JSONObject accounting;
                        if (!data.isNull("accounting")) {
                            accounting = data.getJSONObject("accounting");
                        } else {
                            // A JSON-null accounting returns before the show time is saved, so it
                            // does not start the 12-hour window.
                            return;
                        }

                        // Percent used, rounded down: 750 of 1000 bytes gives floor(75.0) = 75. A
                        // bytesAvail of 0 gives infinity or NaN, which the int cast turns into
                        // Integer.MAX_VALUE or 0.
                        int percent = (int)Math.floor(accounting.getDouble("bytesUsed") * 100.0D / accounting.getDouble("bytesAvail"));
                        long now = System.currentTimeMillis();
                        String key = nagShowTimePrefix + type;
                        // A missing setting becomes -1, which the check below treats as never
                        // shown; a stored value that is not a number raises NumberFormatException
                        // into the outer catch.
                        String lastShown = EngineRegistry.getSetting(key).value;
                        long lastShownTime;
                        if (lastShown == null) {
                            lastShownTime = -1L;
                        } else {
                            try {
                                lastShownTime = Long.valueOf(lastShown).longValue();
                            } catch (ClassCastException e) {
                                lastShownTime = Integer.valueOf(lastShown).intValue();
                            }
                        }

                        // show each nag type at most once every 12 hours
                        if(lastShownTime > -1L && now - lastShownTime < 43200000L)
                            return;
                        // The time is saved before the text is built, so the window starts even if
                        // showing fails. Example: a nag 11 hours after the last gives 39 600 000
                        // ms, under 43 200 000, and returns.
                        EngineRegistry.putLong(now, key);
                        String text = "";
                        if(type != null) {
                            // usage50 and usage75 format the percent into the same title string
                            // and usage100 uses a fixed string; any other type leaves text empty,
                            // yet the notification is still built and shown.
                            switch(type.hashCode()) {
                                case -151150529:
                                    if(type.equals("usage75")) {
                                        String title = this.getContext().getString(R.string.notification_account_title_X);
                                        text = String.format(title, percent);
                                    }
                                    break;
                                case -151150596:
                                    if(type.equals("usage50")) {
                                        String title = this.getContext().getString(R.string.notification_account_title_X);
                                        text = String.format(title, percent);
                                    }
                                    break;
                                case -390704976:
                                    if(type.equals("usage100")) {
                                        text = this.getContext().getString(R.string.notification_account_title_100);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }

                        // Shown on the "zaldera_usage" channel with upgrade and subscribe action
                        // labels.
                        NotificationBuilder builder = new NotificationBuilder("Zaldera Alerts", text);
                        builder.channelId = "zaldera_usage";
                        builder.notificationId = R.integer.USAGELIMIT_NOTIFICATION_ID;
                        builder.primaryActionLabel = this.getContext().getString(R.string.notification_account_upgrade);
                        builder.secondaryActionLabel = this.getContext().getString(R.string.notification_account_subscribe);
                        MessageBuilder.show(this.getContext(), false, builder);
                        return;
                    } catch (JSONException | NumberFormatException e) {
                        log.logException("failed to process usage notification", e);
                        return;
                    }
                }
                return;
            default:
                return;
        }
    }


}
