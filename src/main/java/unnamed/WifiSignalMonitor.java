/*
 * Turns Wi-Fi RSSI readings into a two-state signal and messages the daemon only when that state
 * flips. The receiver passes the RSSI of each broadcast to onRssiChanged. onRssiChanged keeps the
 * last state in signalStrength and calls reportLowSignal when the state changes.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import org.json.JSONObject;

/**
 * Tells the daemon when the Wi-Fi signal turns low or good again ("wifi_low_signal"). Below API 29
 * DaemonService registers the receiver for RSSI_CHANGED; from API 29 the MobileController's Wi-Fi
 * request reports the same from the network capabilities.
 */
public final class WifiSignalMonitor {
    public static final ClassLogger LOG = new ClassLogger(WifiSignalMonitor.class);
    /** Signals at or below this many dBm count as low. */
    public static final int LOW_SIGNAL_DBM = -67;

    public final Context context;
    /** 1 good signal, 0 low signal, -1 no reading yet. */
    public int signalStrength = -1;
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra yields Integer.MIN_VALUE, which counts as a low
            // signal.
            onRssiChanged(intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, Integer.MIN_VALUE));
        }
    };

    public WifiSignalMonitor(Context context) {
        // The application context is kept, so the monitor never holds on to an Activity.
        this.context = context.getApplicationContext();
    }

    /** Reports only a change, so the first reading always reports. */
    public final void onRssiChanged(int rssi) {
        int previous = signalStrength;
        // For example, -60 gives 1, while -67 and -70 give 0; the boundary value itself counts as
        // low.
        signalStrength = rssi > LOW_SIGNAL_DBM ? 1 : 0;
        LOG.debug("Wi-Fi signal strength = " + rssi);
        if (previous != signalStrength) {
            reportLowSignal(signalStrength != 1);
        }
    }

    /**
     * Sends low_signal as the string "true" or "false", not as a JSON boolean. With no client it
     * does nothing, and any failure while building or sending is logged rather than thrown.
     */
    public static void reportLowSignal(boolean lowSignal) {
        try {
            ZalderaClientBase client = EngineRegistry.getClient(null);
            if (client != null) {
                JSONObject message = new JSONObject();
                message.put("low_signal", String.valueOf(lowSignal));
                client.sendMessage(message, "wifi_low_signal");
            }
        } catch (Exception e) {
            LOG.errorWithException("Error signaling wifi low signal", e);
        }
    }
}
