/*
 * Reads the battery temperature in degrees Celsius from the sticky battery-status broadcast,
 * giving -1.0 when no application context is available.
 */
package com.zaldera.speedifysdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class SystemResourceHelpers {
    public static final SystemResourceHelpers INSTANCE = new SystemResourceHelpers();

    private SystemResourceHelpers() {
    }

    public static final double getBatteryTemperature() {
        Context ctx = ContextHelpers.getApplicationContext();
        if (ctx != null) {
            // A null receiver only fetches the current sticky intent. A missing temperature extra
            // reads as -1 and becomes -0.1.
            Intent infoIntent = ctx.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
            // reported in tenths of a degree
            return infoIntent.getIntExtra("temperature", -1) / 10.0f;
        }
        return -1.0d;
    }
}
