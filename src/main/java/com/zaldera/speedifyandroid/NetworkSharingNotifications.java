/*
 * Pair-and-share notifications. As a client event listener it reacts to only three events. A
 * pairing request or a newly discovered peer posts a notification if the matching settings are on.
 * A peer state change cancels the pairing notification for that peer. As a broadcast receiver,
 * handleIntent takes the user's choice from a notification and sends either a pair request or an
 * allow/deny answer to the engine client. All other listener callbacks do nothing.
 */
package com.zaldera.speedifyandroid;

import android.content.Context;
import android.content.Intent;

import com.zaldera.speedifysdk.IntentReceiver;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AccountingData;
import unnamed.StreamingStats;
import unnamed.NotificationBuilder;
import unnamed.MultiTaskRunner;
import unnamed.NetworkSettings;
import unnamed.ClientEventListener;
import unnamed.MessageBuilder;
import unnamed.EngineRegistry;
import unnamed.MessagingHelper;
import unnamed.IndexedCallback;
import unnamed.UsageData;
import unnamed.DscpSettings;
import unnamed.LocalProxySettings;
import unnamed.FlagHolder;
import unnamed.ServerInfo;
import unnamed.CallbackLogger;
import unnamed.ClassLogger;

public final class NetworkSharingNotifications extends IntentReceiver implements ClientEventListener {
    public static final ClassLogger log = new ClassLogger(NetworkSharingNotifications.class);
    /**
     * Maps a request's uuid to the peer name. It is shared by all instances and written under its
     * own lock.
     */
    public static final HashMap pairingRequests = new HashMap();
    /**
     * The application context, used to load strings and show notifications. The no-argument
     * constructor leaves it null, so only handleIntent, which receives its own Context, works on
     * such an instance.
     */
    public Context context;

    public NetworkSharingNotifications() {
    }

    public NetworkSharingNotifications(Context context) {
        // getClass() throws NullPointerException for a null context, so a null argument fails here
        // instead of later.
        context.getClass();
        this.context = context.getApplicationContext();
    }

    @Override
    public final void onNetworkAdded(NetworkSettings _networkSettings) {
    }

    @Override
    public final void onStatsReceived(boolean _hasReceivedStats) {
    }

    @Override
    public final void onNetworkSettingsList(ArrayList _networkSettings) {
    }

    @Override
    public final void onNetworkRemoved(NetworkSettings _networkSettings) {
    }

    @Override
    public final void onNetworksChanged(ArrayList _networkSettings) {
    }

    @Override
    public final void onStateChanged(JSONObject _state) {
    }

    @Override
    public final void onNameChanged(String name) {
        // Only rejects a null name; nothing else happens.
        name.getClass();
    }

    @Override
    public final void onNetworkUpdated(NetworkSettings _networkSettings) {
    }

    @Override
    public final void onReset() {
    }

    @Override
    public final void onNetworkConnected(NetworkSettings _networkSettings) {
    }

    @Override
    public final void onNetworkDisconnected(NetworkSettings _networkSettings) {
    }

    @Override
    public final void onAccountingData(AccountingData _accountingData) {
    }

    @Override
    public final void onPairRequest(CallbackLogger req, String name) {
        // Two settings gate this notification: the general network sharing switch and the incoming
        // pairing alert switch. If either is off, nothing is recorded or shown.
        if (!EngineRegistry.getBoolean("networksharing_notifications", true)) {
            return;
        }

        if (!EngineRegistry.getBoolean("pasIncomingPairingRequests_alerts", false)) {
            return;
        }

        log.debug("posting pairing notification for " + name + " (" + req + ")");

        synchronized (pairingRequests) {
            // The name is recorded before the notification is posted. Nothing in this class
            // removes entries.
            pairingRequests.put(req.uuid, name);
        }

        String title = this.context.getString(R.string.ZALDERA_NOTIFICATION_NETWORK_SHARING_PAIR_REQUEST_TITLE);
        NotificationBuilder notification = new NotificationBuilder("Zaldera Pair and Share", title);
        notification.notificationId = R.integer.ZALDERA_PAIRING_NOTIFICATION_ID;
        // Each request is tagged with its own uuid, so several requests can show at once under the
        // same id. handleIntent and onPeerStateChanged cancel them by that same uuid.
        notification.tag = req.uuid;
        notification.text = this.context.getString(R.string.ZALDERA_NOTIFICATION_NETWORK_SHARING_PAIR_REQUEST_CAPTION, name);
        notification.callback = new IndexedCallback(this, req, name, 3);
        MessageBuilder.show(this.context, false, notification);
    }

    @Override
    public final void handleIntent(Context context, Intent intent) {
        try {
            // Rejects a null intent. The resulting exception is caught and logged below.
            intent.getClass();
            var uuid = intent.getStringExtra("uuid");
            var request = intent.getBooleanExtra("request", false);
            var allow = intent.getBooleanExtra("accept", false);
            // The notification is cancelled before checking for a client, so the user's tap always
            // dismisses it, even if no message can be sent.
            MessageBuilder.cancelNotification(R.integer.ZALDERA_PAIRING_NOTIFICATION_ID, context, uuid);
            var client = EngineRegistry.getClient(context);
            if (client == null) {
                return;
            }
            // "request" true sends a pair request to the peer. Otherwise the "accept" extra, false
            // by default, is sent as the answer to an incoming request.
            if (request) {
                var peer = new CallbackLogger(uuid, 3);
                try {
                    var json = new JSONObject();
                    json.put("uuid", peer.uuid);
                    client.sendMessage(json, "request_networksharing_pair");
                } catch (Exception ignored) {
                }
            } else {
                var peer = new CallbackLogger(uuid, 3);
                try {
                    var args = new JSONObject();
                    args.put("uuid", peer.uuid);
                    args.put("allow", allow);
                    client.sendMessage(args, "allow_networksharing_pair");
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            log.errorWithException("failed to process broadcast", e);
        }
    }

    @Override
    public final void onConnectedServers(ArrayList _connectedServer) {
    }

    @Override
    public final void onFailedConnections(ArrayList _failedConnections) {
    }

    @Override
    public final void onPeerDiscovered(CallbackLogger peerUUID) {
        // Gated by the general network sharing switch and the peer-discovered alert switch.
        if (!EngineRegistry.getBoolean("networksharing_notifications", true)) {
            return;
        }

        if (!EngineRegistry.getBoolean("pasPeerDiscovered_alerts", false)) {
            return;
        }

        String title = this.context.getString(R.string.ZALDERA_NOTIFICATION_NETWORK_SHARING_NEW_PEERS_TITLE);
        NotificationBuilder notification = new NotificationBuilder("Zaldera Pair and Share", title);
        notification.notificationId = R.integer.ZALDERA_PAIRING_NOTIFICATION_ID;
        // One fixed tag, so a new discovery replaces the previous discovery notification instead
        // of adding another.
        notification.tag = "new peer";
        notification.text = this.context.getString(R.string.ZALDERA_NOTIFICATION_NETWORK_SHARING_NEW_PEERS_CAPTION);
        notification.callback = new MultiTaskRunner(this, 4, peerUUID);
        MessageBuilder.show(this.context, false, notification);
    }

    @Override
    public final void onConnectionState(int _state) {
    }

    @Override
    public final void onServerInfo(ServerInfo _serverInfo) {
    }

    @Override
    public final void onPriorityChanged(NetworkSettings _priority) {
    }

    @Override
    public final void onNetworkPriority(NetworkSettings _priority) {
    }

    @Override
    public final void onStatsCleared() {
    }

    @Override
    public final void onSettingsChanged() {
    }

    @Override
    public final void onLocalProxySettings(LocalProxySettings _settings) {
    }

    @Override
    public final void onStreamingStats(StreamingStats _s) {
    }

    @Override
    public final void onFlags(FlagHolder _settings) {
    }

    @Override
    public final void onNetworkStats(NetworkSettings _networkSettings) {
    }

    @Override
    public final void onSettingsList(ArrayList _settings) {
    }

    @Override
    public final void onUsageData(String _dataLimit, int _days, UsageData _usage) {
    }

    @Override
    public final void onDscpSettings(DscpSettings _settings) {
    }

    @Override
    public final void onFlagsChanged(FlagHolder _settings) {
    }

    @Override
    public final void onDataLimits(String _dataLimit, ArrayList _days) {
    }

    @Override
    public final void onStatus(JSONObject _status) {
    }

    @Override
    public final void onPeerStateChanged(CallbackLogger peerUUID, int oldState, int newState) {
        String uuid = peerUUID.uuid;
        Context appContext = this.context;
        // With 1 to 1, the stored tag and notification are always cleared. With 3 to 1, they are
        // cleared only if a tag is recorded for the peer. With any new state other than 1, they
        // are cleared when a tag exists. Any other move into 1, such as 2 to 1, leaves the
        // notification alone.
        if (newState == 1 && oldState == 1) {
            MessagingHelper.removeNotificationTag(peerUUID);
            MessageBuilder.cancelNotification(R.integer.ZALDERA_PAIRING_NOTIFICATION_ID, appContext, uuid);
        } else if (newState == 1 && oldState == 3) {
            if (MessagingHelper.getNotificationTag(peerUUID) != null) {
                MessagingHelper.removeNotificationTag(peerUUID);
                MessageBuilder.cancelNotification(R.integer.ZALDERA_PAIRING_NOTIFICATION_ID, appContext, uuid);
            }
        } else if (newState != 1 && MessagingHelper.getNotificationTag(peerUUID) != null) {
            MessagingHelper.removeNotificationTag(peerUUID);
            MessageBuilder.cancelNotification(R.integer.ZALDERA_PAIRING_NOTIFICATION_ID, appContext, uuid);
        }
    }

    @Override
    public final void onDaemonExit() {
    }

    @Override
    public final void onDescription(String _description) {
    }

    @Override
    public final void onUuid(String _uuid) {
    }

    @Override
    public final void onDataLimitWarning(String dataLimit, int days, String data) {
    }

    @Override
    public final void onPortRanges(JSONArray portRanges) {
        // Only rejects a null array; the port ranges are not used.
        portRanges.getClass();
    }

    @Override
    public final void onPeers(ArrayList _p) {
    }
}
