/*
 * Holds at most one Wi-Fi multicast lock for mDNS, kept in static fields. Acquiring needs a
 * registered client and the CHANGE_WIFI_MULTICAST_STATE permission, and it creates and acquires a
 * lock only when none is held. Releasing frees the held lock and clears the field, so the next
 * acquire creates a new one.
 */
package com.zaldera.speedifysdk;

import android.net.wifi.WifiManager;

import unnamed.EngineRegistry;
import unnamed.PermissionCompat;
import unnamed.ZalderaClientBase;

/**
 * Helpers to hold a Wi-Fi multicast lock for mDNS.
 */
public final class MdnsHelpers {
    public static WifiManager.MulticastLock multicastLock;
    public static WifiManager wifiManager;
    public static final MdnsHelpers INSTANCE = new MdnsHelpers();

    private MdnsHelpers() {
    }

    public static String getLockTag() {
        // Default tag used when no client is registered; otherwise the tag is the package name
        // plus ".networksharing".
        String tag = "ZalderaNetworkSharing";
        ZalderaClientBase client = EngineRegistry.getClient(null);
        if (client != null) {
            tag = client.getContext().getPackageName() + ".networksharing";
        }
        return tag;
    }

    public static void acquireWakeLock() {
        ZalderaClientBase client = EngineRegistry.getClient(null);
        // without a client instance, we can't check on the permission
        if (client == null) return;
        // if we lack the android permission, skip things
        if (PermissionCompat.checkPermission(client.getContext(), "android.permission.CHANGE_WIFI_MULTICAST_STATE") != 0) return;
        // While a lock is held, repeated acquire calls do nothing, so one release frees it.
        if (multicastLock == null) {
            if (wifiManager == null) {
                client = EngineRegistry.getClient(null);
                if (client == null) return;
                // The WifiManager is fetched once and cached in the static field for later
                // acquires.
                wifiManager = (WifiManager) client.getContext().getSystemService("wifi");
            }
            if (wifiManager == null) return;
            multicastLock = wifiManager.createMulticastLock(getLockTag());
            multicastLock.acquire();
        }
    }

    public static void releaseWakeLock() {
        if (multicastLock == null) {
            return;
        }
        multicastLock.release();
        // Cleared after release so that a second release call returns early.
        multicastLock = null;
    }

}
