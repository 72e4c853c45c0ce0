/*
 * Timer body for older devices that asks ConnectivityManager to keep the HIPRI mobile feature on
 * and then routes the controller's server address over mobile. Each run renews the feature
 * request. The result code of startUsingNetworkFeature is only logged, and the address is routed
 * whatever that code is.
 */
package com.zaldera.speedifyandroid;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import java.net.InetAddress;
import java.util.TimerTask;

/**
 * Below API 22, run every 25 s: keeps the HIPRI mobile feature on and routes the server address
 * over it.
 */
public class MobileTimerTask extends TimerTask {
    private final MobileController controller;

    public MobileTimerTask(MobileController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        ConnectivityManager cm = (ConnectivityManager) controller.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            Log.e(MobileController.TAG, "ConnectivityManager is null, cannot enable HIPRI");
            return;
        }
        int result = cm.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableHIPRI");
        Log.d(MobileController.TAG, "startUsingNetworkFeature result: " + result);
        // serverAddress is read once into a local, so a change between the null check and the call
        // cannot pass null on; while it is null only the feature is renewed.
        InetAddress address = controller.serverAddress;
        if (address != null) {
            controller.forceAddressToMobile(address);
        }
    }
}
