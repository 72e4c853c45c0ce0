/*
 * Owns the cellular, network-change and wifi signal monitors, all built from one Context, and
 * tears all three down in stop. stop does nothing unless monitoring is true. It then unregisters
 * each monitor inside its own try block, so a failure in one is logged and does not keep the
 * others from being released. Finally it clears monitoring, so a second call does nothing.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;

public final class NetworkMonitorHub {

    public static final ClassLogger LOG = new ClassLogger(NetworkMonitorHub.class);

    public final NetworkChangeMonitor networkChangeMonitor;
    public final CellularStateMonitor cellularMonitor;
    public final WifiSignalMonitor wifiSignalMonitor;
    public boolean monitoring;

    public NetworkMonitorHub(Context context) {
        context.getApplicationContext();
        this.cellularMonitor = new CellularStateMonitor(context);
        this.networkChangeMonitor = new NetworkChangeMonitor(context);
        this.wifiSignalMonitor = new WifiSignalMonitor(context);
    }

    public final void stop() {
        if (monitoring) {
            LOG.debug("Disabling network monitor");

            CellularStateMonitor cellular = cellularMonitor;
            Context cellularContext = cellular.context;
            ClassLogger cellularLog = CellularStateMonitor.LOG;
            cellularLog.debug("Disabling cellular state monitor");
            // Below Android 12 (S) the cellular monitor uses a PhoneStateListener, which is
            // removed by listening with event mask 0 (LISTEN_NONE); from S on it uses a
            // TelephonyCallback, which has its own unregister call.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                try {
                    if (cellular.phoneStateListener != null) {
                        TelephonyManager telephonyManager = (TelephonyManager) cellularContext.getSystemService(Context.TELEPHONY_SERVICE);
                        telephonyManager.listen(cellular.phoneStateListener, 0);
                        // Clearing the field makes a later stop skip this branch instead of
                        // unregistering again.
                        cellular.phoneStateListener = null;
                    }
                } catch (Exception e) {
                    cellularLog.warn("TelephonyManager listener was not registered, unable to remove", e);
                }
            } else {
                try {
                    if (cellular.telephonyCallback != null) {
                        TelephonyManager telephonyManager = (TelephonyManager) cellularContext.getSystemService(Context.TELEPHONY_SERVICE);
                        CellularTelephonyCallback callback = cellular.telephonyCallback;
                        telephonyManager.unregisterTelephonyCallback(callback);
                        cellular.telephonyCallback = null;
                    }
                } catch (Exception e) {
                    cellularLog.warn("TelephonyManager listener was not registered, unable to remove", e);
                }
            }

            NetworkChangeMonitor network = networkChangeMonitor;
            ClassLogger networkLog = NetworkChangeMonitor.LOG;
            networkLog.debug("Disabling network change monitor");
            // The network callback is unregistered without a check; if that throws, for example
            // for a callback that was never registered, the exception is only logged.
            try {
                Context networkContext = network.context;
                ConnectivityManager connectivityManager = (ConnectivityManager) networkContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                connectivityManager.unregisterNetworkCallback(network.callback);
            } catch (Exception e) {
                networkLog.warn("Failed to stop monitor", e);
            }

            WifiSignalMonitor wifi = wifiSignalMonitor;
            ClassLogger wifiLog = WifiSignalMonitor.LOG;
            wifiLog.debug("Disabling wifi signal strength monitor");
            // The stored strength is reset to -1 before unregistering, so the reset happens even
            // if unregistering fails.
            wifi.signalStrength = -1;
            try {
                // The wifi broadcast receiver is unregistered only below Android 10 (Q); on later
                // levels only the strength reset applies.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    Context wifiContext = wifi.context;
                    wifiContext.unregisterReceiver(wifi.receiver);
                }
            } catch (IllegalArgumentException e) {
                // receiver was not registered
            } catch (Exception e) {
                wifiLog.warn("Failed to unregisterReceiver", e);
            }
            monitoring = false;
        }
    }
}
