/*
 * Asks for the cellular network again when "retry-60-enable" arrives, by calling
 * MobileController.enableCellularNetwork; nothing in the intent is read.
 */
package com.zaldera.speedifyandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * "retry-60-enable" (write-settings permission granted): MobileController requests the cellular
 * network again.
 */
public class MobileReceiver extends BroadcastReceiver {
    private final MobileController controller;

    public MobileReceiver(MobileController controller) {
        this.controller = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(MobileController.TAG, "Retrying mobile enable");
        controller.enableCellularNetwork();
    }
}
