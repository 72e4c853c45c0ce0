/*
 * Registers one listener for cellular data connection changes and forwards each change to the
 * engine client as a signal_network_change message. enable picks the listener style by SDK level.
 * Because a listener is created only while its field is null, repeated enable calls register just
 * once. Both listener styles end in signalCellularChange, which sends the message only when a
 * client is registered and logs any exception instead of rethrowing it.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Watches the cellular data connection and tells the daemon of each change ("signal_network_change"),
 * so it re-checks its networks. Below API 31 through a PhoneStateListener, from API 31 through a
 * TelephonyCallback. NetworkMonitorHub.stop removes either.
 */
public final class CellularStateMonitor {
    public static final ClassLogger LOG = new ClassLogger(CellularStateMonitor.class);

    public final Context context;
    public PhoneStateListener phoneStateListener;
    public CellularTelephonyCallback telephonyCallback;

    public CellularStateMonitor(Context context) {
        // Keeps the application context, so the monitor does not hold on to a shorter-lived
        // context it was given.
        this.context = context.getApplicationContext();
    }

    public final void enable() {
        LOG.debug("Enabling cellular state monitor");
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a TelephonyManager nothing is registered, and both listener fields stay null.
        if (telephonyManager == null) {
            LOG.warn("TelephonyManager is null, cannot monitor cellular state");
            return;
        }
        if (Build.VERSION.SDK_INT < 31) {
            if (phoneStateListener == null) {
                phoneStateListener = new PhoneStateListener() {
                    @Override
                    public void onDataConnectionStateChanged(int state, int networkType) {
                        signalCellularChange(state);
                    }
                };
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
            }
        } else if (telephonyCallback == null) {
            telephonyCallback = new CellularTelephonyCallback(this);
            // getMainExecutor delivers the callbacks on the main thread.
            telephonyManager.registerTelephonyCallback(context.getMainExecutor(), telephonyCallback);
        }
    }

    public final void signalCellularChange(int dataState) {
        LOG.debug("Cellular data state changed: " + dataState);
        try {
            ZalderaClientBase client = EngineRegistry.getClient(null);
            if (client != null) {
                // The message carries no payload; the data state value only reaches the log.
                client.sendMessage(null, "signal_network_change");
            }
        } catch (Exception e) {
            LOG.errorWithException("Error signaling network change", e);
        }
    }
}
