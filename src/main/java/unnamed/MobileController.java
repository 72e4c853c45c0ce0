/*
 * Tracks the networks that sit under the VPN and reports each one to the daemon. Requests live in
 * two places: one callback per non-cellular transport, and a single cellular callback. Network
 * events arrive through callbacks that call back into onNetworkAvailable, onNetworkLost and
 * onCapabilitiesChanged. Those methods keep currentNetworks, underlyingNetworks and interfaces
 * consistent, and they push the whole list to VPNService after every change. State-changing
 * methods synchronize on the controller, because broadcasts, connectivity callbacks and executor
 * tasks all touch the same maps.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import com.zaldera.speedifysdk.VPNService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Keeps every network the daemon may bond up, and tells it about them. DaemonService creates one.
 * Once the daemon has started, Wi-Fi, Ethernet and Bluetooth are requested (each with internet
 * capability), and cellular as well while the daemon wants mobile data: TunnelMessageHandler
 * turns that on and off with the "mobile-controller-enable" / "-disable" broadcasts. Each network
 * that comes up is reported as report_network_handle {handle, ifname, type} and becomes one of
 * VPNService's underlying networks; a lost one is reported with handle "0". A change between a
 * good and a low Wi-Fi signal is reported as wifi_low_signal.
 */
public final class MobileController {
    public static final ClassLogger logger = new ClassLogger(MobileController.class);
    /**
     * Parallel arrays: TRANSPORT_NAMES[i] is the log name for TRANSPORTS[i].
     */
    private static final int[] TRANSPORTS = {NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_ETHERNET, NetworkCapabilities.TRANSPORT_BLUETOOTH};
    private static final String[] TRANSPORT_NAMES = {"Wi-Fi", "Ethernet", "Bluetooth"};

    public final Context context;
    /** Set when the service is destroyed; applyState then lets go of every request. */
    public boolean destroyed;
    /** True while cellular is wanted. */
    public boolean cellularWanted;
    /** Turns off the per-network debug lines. */
    public boolean quiet;
    /**
     * Until this is set, applyState requests nothing. Only the destroyed release path runs before
     * it.
     */
    public boolean daemonStarted;
    /** The cellular request (DispatchRunnable kind 10 makes it). */
    public ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Empty means the transport requests have not been made yet, so applyState makes them on its
     * next call.
     */
    public final ArrayList<ConnectivityManager.NetworkCallback> transportCallbacks = new ArrayList<>();
    /** The network each callback holds now. */
    public final HashMap<ConnectivityManager.NetworkCallback, Network> currentNetworks = new HashMap<>();
    /**
     * Passed in full to VPNService.setUnderlyingNetworks whenever it changes. It never holds the
     * same Network twice.
     */
    public final ArrayList<Network> underlyingNetworks = new ArrayList<>();
    /** handle → {interface, type}, kept so a lost network can still be named. */
    public final HashMap<Long, String[]> interfaces = new HashMap<>();
    /** 1 good, 0 low, -1 not known yet. */
    public int lastWifiSignal = -1;
    public BroadcastReceiver stateListener;

    public MobileController(Context context) {
        // The application context serves all system-service lookups and intents here.
        this.context = context.getApplicationContext();
        this.stateListener = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // The receiver listens for only the enable and disable actions, so any action
                // other than enable means disable.
                boolean enable = "mobile-controller-enable".equals(intent.getAction());
                logger.debug("Mobile controller " + (enable ? "enable" : "disable") + " cell request");
                cellularWanted = enable;
                // The parameter and the field carry the same value here. applyState itself reads
                // only the parameter.
                applyState(enable);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("mobile-controller-enable");
        filter.addAction("mobile-controller-disable");
        BroadcastUtil.registerReceiver(stateListener, filter);
    }

    /** The daemon runs: every network is requested, cellular included. */
    public final void onDaemonStarted() {
        // daemonStarted must be set before applyState, or the guard in applyState returns before
        // anything is requested.
        daemonStarted = true;
        cellularWanted = true;
        applyState(true);
    }

    /**
     * Brings the requests in line with cellularWanted. Once destroyed, every request is released
     * and no network is left underlying the VPN.
     */
    public final synchronized void applyState(boolean cellularWanted) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            logger.warn("ConnectivityManager is null, cannot apply mobile controller state");
            return;
        }
        // This is checked before daemonStarted, so requests are released even if the daemon never
        // started.
        if (destroyed) {
            logger.debug("Removing all network requests");
            for (ConnectivityManager.NetworkCallback callback : transportCallbacks) {
                // Each release also drops that callback's network from the underlying list and
                // pushes the list.
                releaseCallback(callback);
            }
            transportCallbacks.clear();
            releaseCallback(networkCallback);
            networkCallback = null;
            return;
        }
        if (!daemonStarted) {
            return;
        }
        // Requests are made only while the list is empty. If at least one transport registered, a
        // transport whose request threw is not requested again.
        if (transportCallbacks.isEmpty()) {
            for (int i = 0; i < TRANSPORTS.length; i++) {
                logger.debug("Requesting callback for " + TRANSPORT_NAMES[i]);
                NetworkRequest request = new NetworkRequest.Builder().addTransportType(TRANSPORTS[i]).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
                // Each transport gets its own dispatcher, so currentNetworks holds at most one
                // network per transport.
                NetworkCallbackDispatcher callback = new NetworkCallbackDispatcher(2, this);
                try {
                    cm.requestNetwork(request, callback);
                    // A callback is added only after requestNetwork succeeds, so the release path
                    // never unregisters one that was never registered.
                    transportCallbacks.add(callback);
                } catch (Exception e) {
                    logger.errorWithException("Unknown Exception", e);
                }
            }
        }
        if (cellularWanted) {
            if (networkCallback == null) {
                logger.debug("Enabling mobile network");
                // The cellular request is made by a runnable on the executor, outside this lock.
                ConcurrencyUtils.postToExecutor(new DispatchRunnable(10, this));
            } else {
                logger.debug("Mobile network already enabled");
            }
        } else if (networkCallback != null) {
            logger.debug("Disabling mobile network request");
            releaseCallback(networkCallback);
            networkCallback = null;
            // Handle "0" tells the daemon the network is gone. The interface is unknown here, so
            // only the type is named.
            reportNetworkHandle("0", "", "Cellular");
        }
    }

    /** Unregisters the callback and drops its network from the underlying networks. */
    public final synchronized void releaseCallback(ConnectivityManager.NetworkCallback callback) {
        // applyState passes networkCallback, which may be null when cellular was never requested.
        if (callback == null) {
            return;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            cm.unregisterNetworkCallback(callback);
        } catch (IllegalArgumentException e) {
            // not registered
        } catch (Exception e) {
            logger.errorWithException("Exception unregistering network callback", e);
        }
        // This cleanup runs even when unregistering threw, so the list never keeps a released
        // callback's network.
        Network held = currentNetworks.remove(callback);
        if (held != null) {
            underlyingNetworks.remove(held);
            VPNService.setUnderlyingNetworks(underlyingNetworks);
        }
    }

    /**
     * Example: if the Wi-Fi callback holds network A and then gets B, A is removed, B is added,
     * and the list is pushed. The interface is then named on the executor.
     */
    public final synchronized void onNetworkAvailable(ConnectivityManager.NetworkCallback callback, final Network network) {
        if (destroyed) {
            return;
        }
        Network previous = currentNetworks.put(callback, network);
        if (previous != null) {
            underlyingNetworks.remove(previous);
        }
        // The same Network can arrive through more than one callback, and it is added only once.
        if (!underlyingNetworks.contains(network)) {
            underlyingNetworks.add(network);
        }
        VPNService.setUnderlyingNetworks(underlyingNetworks);
        // Link properties and capabilities are read off this lock. Only the interfaces map write
        // takes the lock again.
        ConcurrencyUtils.postToExecutor(new Runnable() {
            @Override
            public void run() {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                LinkProperties props = cm != null ? cm.getLinkProperties(network) : null;
                // Without link properties the network stays in the underlying list but is never
                // reported. A later loss of it is not reported either.
                if (props == null) {
                    logger.error("Not able to get link properties for network " + network);
                    return;
                }
                NetworkCapabilities caps = cm.getNetworkCapabilities(network);
                String type = transportName(caps);
                // The handle is sent as a decimal string of getNetworkHandle(). "0" is kept to
                // mean lost.
                String handle = String.valueOf(network.getNetworkHandle());
                synchronized (MobileController.this) {
                    interfaces.put(network.getNetworkHandle(), new String[]{props.getInterfaceName(), type});
                }
                reportNetworkHandle(handle, props.getInterfaceName(), type);
            }
        });
    }

    /**
     * This runs even after destroy so the lists stay correct, but the daemon is told only while
     * not destroyed.
     */
    public final synchronized void onNetworkLost(ConnectivityManager.NetworkCallback callback, Network network) {
        // The callback's entry is cleared only if it still holds this network. A callback that has
        // already moved to a newer network keeps it.
        if (currentNetworks.get(callback) != null && currentNetworks.get(callback).equals(network)) {
            currentNetworks.remove(callback);
        }
        underlyingNetworks.remove(network);
        VPNService.setUnderlyingNetworks(underlyingNetworks);
        // Removing the entry by handle means a second loss of the same network reports nothing.
        String[] named = interfaces.remove(network.getNetworkHandle());
        // Only networks whose interface was read when they came up are reported.
        if (named != null && !destroyed) {
            reportNetworkHandle("0", named[0], named[1]);
        }
    }

    /** Wi-Fi signal from the capabilities (API 29+); reported only when it turns good or low. */
    public final synchronized void onCapabilitiesChanged(NetworkCapabilities caps) {
        // Signal strength is read from NetworkCapabilities only on API 29 and later, and only for
        // Wi-Fi networks.
        if (destroyed || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || !caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return;
        }
        int previous = lastWifiSignal;
        // Only a reading above WifiSignalMonitor.LOW_SIGNAL_DBM counts as good. A reading equal to
        // the threshold is low.
        lastWifiSignal = caps.getSignalStrength() > WifiSignalMonitor.LOW_SIGNAL_DBM ? 1 : 0;
        if (!quiet) {
            logger.debug("Wi-Fi network, signal strength = " + caps.getSignalStrength());
        }
        // lastWifiSignal starts at -1, so the first Wi-Fi reading is always reported, whether good
        // or low.
        if (previous != lastWifiSignal) {
            WifiSignalMonitor.reportLowSignal(lastWifiSignal != 1);
        }
    }

    /**
     * Checks run in a fixed order, so a network with both Wi-Fi and cellular transports is named
     * Wi-Fi. Null capabilities give "Unknown".
     */
    public static String transportName(NetworkCapabilities caps) {
        if (caps == null) {
            return "Unknown";
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "Wi-Fi";
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return "Ethernet";
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
            return "Bluetooth";
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return "Cellular";
        }
        return "Unknown";
    }

    public static void reportNetworkHandle(String handle, String interfaceName, String type) {
        NetworkChangeMonitor.reportNetworkHandle(handle, interfaceName, type);
    }
}
