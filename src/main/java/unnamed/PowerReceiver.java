/*
 * Reacts to power broadcasts by setting the helper's pluggedIn flag and then asking the helper to
 * report it.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaldera.speedifysdk.PowerHelpers;

/** Power connected/disconnected: records the new state and reports it to the daemon. */
public final class PowerReceiver extends BroadcastReceiver {
    public final PowerHelpers helpers;

    public PowerReceiver(PowerHelpers helpers) {
        this.helpers = helpers;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Any action other than ACTION_POWER_CONNECTED, such as a disconnect, counts as unplugged.
        helpers.pluggedIn = "android.intent.action.ACTION_POWER_CONNECTED".equals(intent.getAction());
        // The flag is set before signalling, so the report carries the new state.
        helpers.signalPowerState();
    }
}
