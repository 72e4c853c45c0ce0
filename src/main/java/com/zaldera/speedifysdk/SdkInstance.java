/*
 * Per-process front for the engine client that EngineRegistry keeps. getInstance ties one
 * SdkInstance to the current client and builds a new one whenever the client object changes, so
 * callbacks, controller, verbosity and sdkName set on an older instance do not carry over and must
 * be set again on the new one. Commands go to the client's sendMessage, the starting flag is read
 * under the client's stateLock, and the Controller's default hooks reach back into the client for
 * restarts and the foreground notification.
 */
package com.zaldera.speedifysdk;

import android.app.Service;
import android.content.Context;

import com.zaldera.speedifysdk.Models.AccountInfo;
import com.zaldera.speedifysdk.Models.AdapterType;
import com.zaldera.speedifysdk.Models.ConnectionStatsReport;
import com.zaldera.speedifysdk.Models.DirectoryEntry;
import com.zaldera.speedifysdk.Models.NetworkInfo;
import com.zaldera.speedifysdk.Models.PrivacySettings;
import com.zaldera.speedifysdk.Models.ResultCode;
import com.zaldera.speedifysdk.Models.SessionStats;
import com.zaldera.speedifysdk.Models.TesterResults;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.ConnectionStates;
import unnamed.ContextAction;
import unnamed.EngineRegistry;
import unnamed.StateSnapshot;
import unnamed.ZalderaClientBase;

/**
 * The older name of the SDK's client, as RunZalderaService, the Websocket services and
 * ZalderaVpnService use it. There is one per process, present while the process's client
 * (EngineRegistry.getClient) is: commands go out through that client, and its "starting" flag is
 * the client's active flag (the one VPNPermissionDialog sets). The host's hooks are callbacks and
 * controller; the controller shows the foreground notification through the client's
 * NotificationController.
 */
public final class SdkInstance {
    /**
     * Guards instance; the client is read before the lock is taken, so the check inside compares
     * against that one read.
     */
    private static final Object LOCK = new Object();
    private static SdkInstance instance;

    /** The daemon's log verbosity when no instance gives one. */
    public static int defaultVerbosity = 0;
    /** Set by a debug host: crash reports are passed to the daemon (when Fabric is up). */
    public static boolean debugMode;

    /**
     * Copied from defaultVerbosity when the instance is built, so a later change to
     * defaultVerbosity affects only instances created after it.
     */
    public int verbosity = defaultVerbosity;
    /** The name the VPN session and the alerts channel carry. */
    public String sdkName = "ZalderaSDK";
    /**
     * Default hooks that do nothing; a host replaces these objects with its own subclasses.
     */
    public Callbacks callbacks = new Callbacks();
    public Controller controller = new Controller();

    /** The client this instance belongs to: a new client (a new process) has a new instance. */
    private final ZalderaClientBase client;

    private SdkInstance(ZalderaClientBase client) {
        this.client = client;
    }

    /** The instance, creating the process's client (and so the instance) when there is none yet. */
    public static SdkInstance obtain(Context context) {
        // Called with the context so the client exists; its return value is not needed because
        // getInstance looks the client up again.
        EngineRegistry.getClient(context);
        return getInstance();
    }

    public static SdkInstance fromContext(Context context) {
        return obtain(context);
    }

    /** The instance, or null while the process has no client. */
    public static SdkInstance getInstance() {
        // With no client this returns null and builds no instance.
        ZalderaClientBase client = EngineRegistry.getClient(null);
        synchronized (LOCK) {
            if (client == null) {
                return null;
            }
            // Compared by identity: a different client object replaces the instance, and the old
            // instance's hooks are left behind with it.
            if (instance == null || instance.client != client) {
                instance = new SdkInstance(client);
            }
            return instance;
        }
    }

    public static SdkInstance get() {
        return getInstance();
    }

    /** The background websocket (WebsocketBG) is used unless the host is in the foreground (the app's UI process). */
    public boolean isBackgroundMode() {
        return client.isServiceRunning();
    }

    public boolean isStarting() {
        // Read under client.stateLock so the value written by code holding that lock is seen.
        synchronized (client.stateLock) {
            return client.active;
        }
    }

    public void sendCommand(String command) {
        // A command without arguments passes null args to the client.
        sendCommand(command, null);
    }

    public void sendCommand(String command, JSONObject args) {
        // The client's sendMessage takes the arguments first and the command name second.
        client.sendMessage(args, command);
    }

    public void sendCommandWithArgs(String command, JSONObject args) {
        sendCommand(command, args);
    }

    /** The host's report hooks; each does nothing unless the host overrides it. */
    public static class Callbacks {
        public void onAdaptersList(ArrayList<NetworkInfo> networks) {
        }

        public void onSessionStats(SessionStats stats) {
        }

        public void onDirectory(ArrayList<DirectoryEntry> entries) {
        }

        public void onAccountingData(AccountInfo accountInfo) {
        }

        public void onLoginError(ResultCode code, String message) {
        }

        public void onConnectError(ResultCode code, String message) {
        }

        public void onConnectionStats(ConnectionStatsReport report) {
        }

        public void onHistoricConnectionStats(ArrayList<ConnectionStatsReport> reports) {
        }

        public void onNewAdapter(String guid, AdapterType type) {
        }

        public void onNetworkOverlimit(String guid, AdapterType type, unnamed.UsageData usage) {
        }

        public void onTesterResults(TesterResults results) {
        }

        public void onPrivacySettings(PrivacySettings settings) {
        }

        public void onDirectoryDomain(String domain) {
        }

        public void onPasswordResult(ResultCode code, String message) {
        }

        public void onAccountCheckResult(ResultCode code, String message, boolean readyForPassword) {
        }

        public void onAccountCreateResult(ResultCode code, String message) {
        }

        public void onTorrentDetection(boolean forceDisconnect) {
        }

        public void onNonVpnApplications(ArrayList<String> applications) {
        }

        /** True when the host reports the VPN start error itself (no dialog is shown). */
        public boolean onServiceStartError() {
            return false;
        }

        /** True when the host reports the missing internet permission itself. */
        public boolean onServiceInternetPermissionError() {
            return false;
        }
    }

    /**
     * The host's service hooks. The foreground notification is the client's NotificationController
     * one (id 55501); a restart reaches the client's service listeners; the other lifetime hooks do nothing unless the host overrides them.
     */
    public static class Controller {
        public void onServiceCreate() {
        }

        public void onServiceDestroy() {
        }

        public void onServiceRemoved() {
        }

        /** As DaemonService's restart: the state from before the restart goes to the client's service listeners. */
        public void onServiceRestart(ServiceStatus.State state, boolean packageChanged) {
            ZalderaClientBase client = EngineRegistry.getClient(null);
            if (client != null) {
                // The earlier state's raw code goes into a ContextAction with 0 as its second
                // value; packageChanged is not passed on, and nothing happens without a client.
                client.listenersB.enqueue(new ContextAction(state.getValue(), 0), false);
            }
        }

        /** True when the host handles a revoked VPN itself (no notification is posted). */
        public boolean handleInterruptedError() {
            return false;
        }

        public void showForegroundNotification(Service service, ServiceStatus.State state, String serverName) {
            ZalderaClientBase client = EngineRegistry.getClient(null);
            // Nothing is shown while there is no client or the client has no currentConfig.
            if (client != null && client.currentConfig != null) {
                StateSnapshot snapshot = new StateSnapshot();
                // stage is always 1 here, and the state is converted from ServiceStatus's raw code
                // by ConnectionStates.numberOf, e.g. CONNECTED passes 6.
                snapshot.stage = 1;
                snapshot.state = ConnectionStates.numberOf(state.getValue());
                snapshot.serverName = serverName;
                client.currentConfig.updateNotification(service, snapshot);
            }
        }

        public void hideForegroundNotification(Service service) {
            // STOP_FOREGROUND_REMOVE leaves the foreground state and removes the notification in
            // one call.
            service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
        }
    }
}
