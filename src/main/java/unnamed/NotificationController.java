/*
 * Keeps the service's foreground notification in step with connection state and ignores most other
 * listener callbacks. updateNotification turns a StateSnapshot into state text, action buttons, a
 * launch intent and a delete intent, then calls startForeground. Shared fields carry state between
 * calls. notificationShown makes updates return at once while it is true, and onNotificationDelete
 * and onServiceDestroy clear it. wasKillswitch edge-triggers the vibration, and launchIntent is
 * looked up once. Two callbacks forward a guid to the client as a JSON message.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.zaldera.speedifyandroid.R;
import com.zaldera.speedifysdk.DaemonService;
import com.zaldera.speedifysdk.NotificationConnectIntentHandler;
import com.zaldera.speedifysdk.NotificationKillswitchIntentHandler;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/** Controls the Zaldera notification based on Zaldera's state */
public class NotificationController implements StateListener {
    public static final ClassLogger LOG = new ClassLogger(NotificationController.class);
    /**
     * Receives the broadcast for the notification's delete action; onNotificationDelete registers
     * it for that action.
     */
    public final NotificationSwipeReceiver swipeReceiver = new NotificationSwipeReceiver(this);
    public boolean notificationShown;
    public boolean wasKillswitch;
    public Intent launchIntent;

    /**
     * Registers the swipe receiver for the delete action, then clears the flag so the next
     * updateNotification call runs.
     */
    public void onNotificationDelete(Service service) {
        BroadcastUtil.registerReceiver(service.getApplicationContext(), swipeReceiver, "onNotificationDeleteAction");
        notificationShown = false;
    }

    public void onServiceDestroy(Service service) {
        notificationShown = false;
    }

    public void onNotificationReset() { }

    /**
     * Each optional part is built in its own try, so a failure there is logged and the
     * notification is still posted without that part. An Exception from the remaining steps is
     * kept in failure and logged after the outer try. Any other Throwable reaches the outer catch.
     */
    public final void updateNotification(Service service, StateSnapshot state) {
        if(notificationShown) return;

        Exception failure;
        try {
            try {
                // Stage 3 passes the service to PermissionCompat.shutdown and posts nothing.
                if(state.stage == 3) {
                    PermissionCompat.shutdown(service);
                    return;
                }

                // The client may be null; it only supplies the app name below.
                ZalderaClientBase client = EngineRegistry.getClient(null);

                String stateText; // e.g. "Disconnected"
                boolean killswitch; // true when killswitch engaged
                try {
                    // Groups 3 and 4 map to connecting, 7 to over limit and 6 to connected. Every
                    // other group maps to killswitch or disconnected, depending on
                    // state.killswitch. For example, group 6 with serverName "" uses the plain
                    // connected text, while a non-empty name is formatted into the server text.
                    switch (ConnectionStates.groupOf(state.state)) {
                        case 3:
                        case 4: {
                            stateText = service.getString(R.string.ZALDERA_NOTIFICATION_STATE_CONNECTING);
                            killswitch = false;
                            break;
                        }
                        case 7: {
                            stateText = service.getString(R.string.ZALDERA_NOTIFICATION_STATE_OVERLIMIT);
                            killswitch = false;
                            break;
                        }
                        case 6: {
                            boolean hasServerName = state.serverName != null && !"".equals(state.serverName);
                            if (hasServerName) {
                                stateText = String.format(service.getString(R.string.ZALDERA_NOTIFICATION_STATE_CONNECTED_SERVER), state.serverName);
                            } else {
                                stateText = service.getString(R.string.ZALDERA_NOTIFICATION_STATE_CONNECTED);
                            }
                            killswitch = false;
                            break;
                        }
                        default: {
                            if (state.killswitch) {
                                stateText = service.getString(R.string.ZALDERA_NOTIFICATION_STATE_KILLSWITCH);
                                killswitch = true;
                            } else {
                                stateText = service.getString(R.string.ZALDERA_NOTIFICATION_STATE_DISCONNECTED);
                                killswitch = false;
                            }
                        }
                    }
                } catch (Exception ex) {
                    // The fallback clears killswitch, so a failure here also resets wasKillswitch
                    // and suppresses the vibration.
                    LOG.errorWithException("failed to build state text", ex);
                    stateText = "";
                    killswitch = false;
                }

                // Vibrates only on a change from false to true. For example, three killswitch
                // updates in a row vibrate once, and a non-killswitch update between them re-arms
                // it.
                if(killswitch && !wasKillswitch) {
                    vibrateOnKillswitch(service);
                }
                wasKillswitch = killswitch;

                // Without a client the title falls back to a fixed name.
                String appName = client != null
                        ? client.appName
                        : "Zaldera";

                // Runs before building. On Android 8 and later a notification must name a channel
                // that already exists, and the builder below uses channel id VPN.
                PermissionCompat.ensureChannel(NotificationManagerCompat.from(service), appName);

                final NotificationBuilder builder = new NotificationBuilder(service, "VPN");
                final Notification notification = builder.notification; // keep a reference to the final notification
                try {
                    // Every visible string passes through limitLength before it reaches the
                    // builder.
                    builder.contentTitle = NotificationBuilder.limitLength(appName);
                    builder.contentText = NotificationBuilder.limitLength(stateText);
                    // FLAG_ONLY_ALERT_ONCE stops repeated posts under the same id from alerting
                    // again.
                    builder.setFlags(Notification.FLAG_ONLY_ALERT_ONCE);
                } catch (Exception ex) {
                    LOG.errorWithException("failed setting basic notification options", ex);
                }

                try {
                    // The icon field is written only at stage 1.
                    if (state.stage == 1) {
                        notification.icon = NotificationConstants.NOTIFICATION_ICON;
                    }
                } catch (Exception ex) {
                    LOG.errorWithException("failed setting notification icon", ex);
                }

                try {
                    // Group 6 and above, which includes 7, gets a big-text style when there are
                    // peers. For example, peers a and b with peerCount 2 select the plural for 2
                    // and format it with 2 and "a, b".
                    if(ConnectionStates.groupOf(state.state) >= 6 && state.peerCount > 0) {
                        String detail = String.join(", ", state.peers);
                        String actionText = service.getResources().getQuantityString(R.plurals.ZALDERA_NOTIFICATION_CONNECTED_PEERS, state.peerCount, state.peerCount, detail);

                        AccountingData style = new AccountingData(9);
                        style.extras = NotificationBuilder.limitLength(stateText);
                        style.bigText = NotificationBuilder.limitLength(actionText);
                        builder.setStyle(style);
                        builder.setLargeIcon(Icon.createWithResource(service, R.drawable.zaldera_notification_sharing));
                    }
                } catch (Exception ex) {
                    LOG.errorWithException("failed configuring pair and share text", ex);
                }

                try {
                    int group = ConnectionStates.groupOf(state.state);
                    // Disconnect is offered while connecting (groups 3 and 4) and from group 6 up;
                    // connect is offered only at group 2, so at most one of the two is added.
                    if (group >= 6 || group == 3 || group == 4) {
                        // add the "disconnect" button
                        Intent disconnectIntent = new Intent(service, NotificationConnectIntentHandler.class);
                        disconnectIntent.putExtra("connect", false);
                        // PendingIntent matching ignores extras, so the connect and disconnect
                        // intents, which share a receiver and request code 0, resolve to the same
                        // PendingIntent. FLAG_CANCEL_CURRENT cancels the earlier one so the new
                        // extra takes effect.
                        PendingIntent disconnectPendingIntent = PendingIntent.getBroadcast(service, 0, disconnectIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        String title = service.getString(R.string.ZALDERA_NOTIFICATION_BUTTON_DISCONNECT);
                        builder.addAction(new NotificationCompat.Action(
                                IconCompat.createWithResource(null, "", R.drawable.zaldera_notification_connect),
                                NotificationBuilder.limitLength(title),
                                disconnectPendingIntent));
                    }
                } catch (Exception ex) {
                    LOG.errorWithException("failed configuring disconnect button", ex);
                }

                try {
                    if (ConnectionStates.groupOf(state.state) == 2) {
                        // add the "connect" button
                        Intent connectIntent = new Intent(service, NotificationConnectIntentHandler.class);
                        connectIntent.putExtra("connect", true);
                        PendingIntent connectPendingIntent = PendingIntent.getBroadcast(service, 0, connectIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        String title = service.getString(R.string.ZALDERA_NOTIFICATION_BUTTON_CONNECT);
                        builder.addAction(new NotificationCompat.Action(
                                IconCompat.createWithResource(null, "", R.drawable.zaldera_notification_disconnect),
                                NotificationBuilder.limitLength(title),
                                connectPendingIntent));
                    }
                } catch (Exception ex) {
                    LOG.errorWithException("failed configuring connect button", ex);
                }

                try {
                    // Leaving killswitch is offered only when killswitch is engaged and the group
                    // is 2 or below.
                    if (state.killswitch && ConnectionStates.groupOf(state.state) <= 2) {
                        // add the "exit killswitch" button
                        Intent killswitchIntent = new Intent(service, NotificationKillswitchIntentHandler.class);
                        killswitchIntent.putExtra("killswitch", false);
                        PendingIntent killswitchPendingIntent = PendingIntent.getBroadcast(service, 0, killswitchIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        String title = service.getString(R.string.ZALDERA_NOTIFICATION_BUTTON_KILLSWITCH_OFF);
                        builder.addAction(new NotificationCompat.Action(
                                IconCompat.createWithResource(null, "", R.drawable.zaldera_notification_exit),
                                NotificationBuilder.limitLength(title),
                                killswitchPendingIntent));
                    }
                } catch (Exception ex) {
                    LOG.errorWithException("failed configuring killswitch button", ex);
                }

                try {
                    // && binds before ||, so this reads (!killswitch && group <= 2) || group >= 6.
                    // For example, killswitch on at group 1 gets the killswitch button instead,
                    // while group 6 always gets exit. Group 5 matches none of the button rules.
                    if (!state.killswitch && ConnectionStates.groupOf(state.state) <= 2 || ConnectionStates.groupOf(state.state) >= 6) {
                        // add the "exit" button
                        Intent killTrackingIntent = BroadcastUtil.createIntent(service, "onNotificationExitAction");
                        PendingIntent killTrackingPendingIntent = PendingIntent.getBroadcast(service, 0, killTrackingIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        String title = service.getString(R.string.ZALDERA_NOTIFICATION_BUTTON_EXIT);
                        builder.addAction(new NotificationCompat.Action(
                                IconCompat.createWithResource(null, "", R.drawable.zaldera_notification_exit),
                                NotificationBuilder.limitLength(title),
                                killTrackingPendingIntent));
                    }
                } catch (Exception ex) {
                    LOG.errorWithException("failed configuring exit button", ex);
                }

                try {
                    // Looked up on the first update and reused afterwards.
                    if(launchIntent == null) {
                        launchIntent = service.getPackageManager().getLaunchIntentForPackage(service.getPackageName());
                    }

                    builder.contentIntent = PendingIntent.getActivity(service, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);
                } catch (Exception ex) {
                    LOG.errorWithException("failed configuring click intent", ex);
                }

                // The delete intent broadcasts the same action the swipe receiver is registered
                // for, and it is set on the notification object directly rather than through a
                // builder field.
                Intent onDeleteIntent = BroadcastUtil.createIntent(service, "onNotificationDeleteAction");
                notification.deleteIntent = PendingIntent.getBroadcast(service, 0, onDeleteIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                // Posting under the same fixed id each time replaces the previous notification
                // rather than adding another.
                service.startForeground(55501, builder.build());
                return;
            } catch (Exception ex) {
                failure = ex;
            }
        } catch (Throwable t) {
            // errors raised from within the Xposed framework are only logged
            try {
                Package pkg = t.getClass().getPackage();
                if (ObjectsUtil.equal(pkg != null ? pkg.getName() : null, "de.robv.android.xposed")) {
                    LOG.errorWithException("Xposed framework error", t);
                    return;
                }
            } catch (Exception ignored) {}
            // Any other throwable is rethrown unchanged, including one whose package check itself
            // throws.
            throw t;
        }
        // Reached only when an Exception escaped the main try; it is logged, not rethrown.
        LOG.errorWithException("failed to update notification", failure);
    }

    @SuppressLint("MissingPermission")
    public static void vibrateOnKillswitch(Service service) {
        try {
            if(ContextCompat.checkSelfPermission(service, android.Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            final Vibrator vibrator;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Vibrator manager obtained from system service.
                final VibratorManager vibratorManager = (VibratorManager) service.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                assert vibratorManager != null;
                vibrator = vibratorManager.getDefaultVibrator();
                assert vibrator != null;
            } else {
                // Vibrator service.
                vibrator = (Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE);
                assert vibrator != null;
            }

            vibrator.vibrate(VibrationEffect.createOneShot(250, VibrationEffect.DEFAULT_AMPLITUDE));
        } catch (Exception e) {
            LOG.errorWithException("failed to vibrate on killswitch", e);
        }
    }

    /**
     * onListReceived through onNamedEvent ignore their arguments and do nothing.
     */
    @Override public final void onListReceived(ArrayList result) { }
    @Override public final void onPeerDiscovered(CallbackLogger result) { }
    @Override public void onListAdded(ArrayList result) { }
    @Override public final void onGuidList(String guid, ArrayList addresses) { }
    @Override public final void onPeerStateChanged(CallbackLogger result, int index, int size) { }
    @Override public final void onPairRequest(CallbackLogger result, String message) { }
    @Override public final void onArrayResult(JSONArray result) { }
    @Override public void onJsonResult(JSONObject result) { }
    @Override public void onJsonNotified(JSONObject result) { }
    @Override public final void onMessageText(String text) { }
    @Override public void onTextReceived(String text) { }
    @Override public final void onServersListed(ArrayList result) { }
    @Override public final void onListRemoved(ArrayList result) { }
    @Override public void onStart() { }
    @Override public void onStop() { }
    @Override public void onRefresh() { }
    @Override public final void onReset() { }
    @Override public final void onServerInfoNotified(FlagHolder result) { }
    @Override public final void onPeersListed(ArrayList result) { }
    @Override public final void onNamedEvent(String label, int identifier, String value) { }
    /**
     * Null events are skipped. A country code such as de is looked up as the resource
     * string/country_de, and getIdentifier returns 0 when no such string exists, which selects the
     * upper-cased code instead.
     */
    @Override public void onLocationChanged(ServerInfo event) {
        if(event == null) {
            return;
        }

        String iso3166_alpha2 = (String) event.country;
        String city = (String) event.city;

        // the resolved names are not used further
        ZalderaClientBase client = EngineRegistry.getClient(null);
        int countryId;
        if(client != null && (countryId = client.getContext().getResources().getIdentifier("string/country_".concat(iso3166_alpha2), "string", client.getContext().getPackageName())) != 0) {
            client.getContext().getString(countryId);
        } else {
            iso3166_alpha2.toUpperCase(Locale.getDefault());
        }

        // Cities named singapore or kowloon, and empty names, get no city lookup. A city name with
        // no resource falls back to the name with underscores turned into spaces.
        if(!"singapore".equals(city) && !"kowloon".equals(city) && city.length() != 0) {
            ZalderaClientBase client1 = EngineRegistry.getClient(null);
            if(client1 != null) {
                int cityId = client1.getContext().getResources().getIdentifier("string/city_".concat(city), "string", client1.getContext().getPackageName());
                if(cityId != 0) {
                    client1.getContext().getString(cityId);
                    return;
                }
            }
            city.replace('_', ' ');
        }
    }
    /**
     * A failed client lookup is logged and ends the call. The guid is sent as {"guid": adapter}
     * under handle_newadapter, and a failure while building or sending that message is ignored.
     */
    @Override public void onNewAdapter(String adapter) {
        ZalderaClientBase client;
        try {
            client = EngineRegistry.getClient(null);
        } catch (Exception ex) {
            LOG.errorWithException("failed handling new adapter", ex);
            return;
        }
        if(client != null) {
            try {
                JSONObject msg = new JSONObject();
                msg.put("guid", adapter);
                client.sendMessage(msg, "handle_newadapter");
            } catch (Exception ignored) {}
        }
    }
    /**
     * Follows the same pattern as onNewAdapter, sending only the guid under handle_overlimit.
     */
    @Override public void onOverlimit(String guid, int bytesKb, UsageData data) {
        ZalderaClientBase client;
        try {
            client = EngineRegistry.getClient(null);
        } catch (Exception ex) {
            LOG.errorWithException("failed handling overlimit adapter", ex);
            return;
        }
        if(client != null) {
            try {
                JSONObject msg = new JSONObject();
                msg.put("guid", guid);
                client.sendMessage(msg, "handle_overlimit");
            } catch (Exception ignored) {}
        }
    }
    /**
     * The callbacks from here to the end of the class do nothing.
     */
    @Override public void onAccountChanged(AccountingData event) { }
    @Override public void onCodeChanged(int code) { }
    @Override public final void onStatsReceived(NetworkSettings event) { }
    @Override public final void onStatsUpdated(NetworkSettings event) { }
    @Override public final void onStatsChanged(NetworkSettings value) { }
    @Override public final void onStatsLoaded(NetworkSettings settings) { }
    @Override public final void onStatsCleared(NetworkSettings prev) { }
    @Override public final void onStatsNotified(NetworkSettings prev) { }
    @Override public final void onStatsRefreshed(NetworkSettings prev) { }
    @Override public final void onDscpChanged(DscpSettings prev) { }
    @Override public final void onStatsSaved(NetworkSettings prev) { }
    @Override public final void onConnectedChanged(boolean connected) { }
    @Override public final void onPrivacyChanged(FlagHolder privacy) { }
    @Override public void onProxyChanged(LocalProxySettings settings) { }
    @Override public final void onResult(ZalderaResult result) { }
    @Override public final void onListsUpdated(ArrayList result) { }
}
