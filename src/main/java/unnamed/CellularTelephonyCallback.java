/*
 * Adapts the API 31 data-connection listener to CellularStateMonitor. It forwards the state and
 * drops the network type.
 */
package unnamed;

import android.telephony.TelephonyCallback;

/** The API 31+ form of CellularStateMonitor's listener. */
public final class CellularTelephonyCallback extends TelephonyCallback implements TelephonyCallback.DataConnectionStateListener {
    /**
     * A reference back to the monitor, which in turn holds this callback in telephonyCallback.
     */
    public final CellularStateMonitor monitor;

    public CellularTelephonyCallback(CellularStateMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void onDataConnectionStateChanged(int state, int networkType) {
        monitor.signalCellularChange(state);
    }
}
