/*
 * Answers the plug state on demand, without waiting for a power broadcast.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.zaldera.speedifysdk.ContextHelpers;

/** Reads whether the device is plugged in now (PowerHelpers' companion). */
public final class PowerStateReader {
    public PowerStateReader() {
    }

    /** From the sticky battery broadcast; false without a context or a reading. */
    public static boolean getPluggedIn() {
        Context context = ContextHelpers.getApplicationContext();
        if (context == null) {
            return false;
        }
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED returns the last
        // battery intent without subscribing to anything.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // EXTRA_PLUGGED is 0 on battery and nonzero on AC, USB or wireless power; a missing extra
        // also reads as 0.
        return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }
}
