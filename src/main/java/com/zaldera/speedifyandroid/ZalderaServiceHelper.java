/*
 * reset stores 0 under "vpnState", which ServiceStatus.State.fromValue reads as LOGGED_OUT.
 */
package com.zaldera.speedifyandroid;

import android.content.Context;

import unnamed.EngineRegistry;

/**
 * Clears the service state kept from before a reboot or update: no daemon runs yet, so the stored
 * VPN state goes back to logged out.
 */
public class ZalderaServiceHelper {
    public static void reset(Context context) {
        EngineRegistry.putValue(0, "vpnState");
    }
}
