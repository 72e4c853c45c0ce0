/*
 * Only the two screen actions change anything. Each sets monitor.screenOn and then calls
 * notifyScreenState, so the new state is stored before it is reported.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Screen on/off: records the new state and reports it to the daemon. */
public final class ScreenReceiver extends BroadcastReceiver {
    public final ScreenStateMonitor monitor;

    public ScreenReceiver(ScreenStateMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("android.intent.action.SCREEN_ON".equals(action)) {
            monitor.screenOn = true;
        } else if ("android.intent.action.SCREEN_OFF".equals(action)) {
            monitor.screenOn = false;
        } else {
            // Any other action, or a null action (equals is called on the literal), returns before
            // notifyScreenState, so nothing is reported for it.
            return;
        }
        monitor.notifyScreenState();
    }
}
