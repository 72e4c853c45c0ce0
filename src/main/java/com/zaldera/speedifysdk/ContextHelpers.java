package com.zaldera.speedifysdk;

import android.app.Application;
import android.content.Context;

import unnamed.EngineRegistry;
import unnamed.ZalderaClientBase;

/**
 * Access to the application context of the running client.
 */
public final class ContextHelpers {

    public static final ContextHelpers INSTANCE = new ContextHelpers();

    private ContextHelpers() {
    }

    /**
     * Returns null while no client is registered, so callers must check the result.
     */
    public static Context getApplicationContext() {
        ZalderaClientBase client = EngineRegistry.getClient(null);
        if (client == null)
            return null;
        return client.getContext();
    }

    /** Resolves the per-process flag read by isServiceRunning as the client is created. */
    public static void initialize(Context context) {
        isServiceRunning(context);
    }

    /**
     * True in the app's ":vpnservice" process (the one DaemonService runs in). Resolved once per
     * process into ZalderaClientBase.vpnServiceProcess; a null or empty process name leaves it
     * unresolved, so it counts as false and is checked again on the next call.
     */
    public static boolean isServiceRunning(Context context) {
        synchronized (ZalderaClientBase.INSTANCE_LOCK) {
            if (ZalderaClientBase.vpnServiceProcess == null) {
                String processName = Application.getProcessName();
                if (processName != null && !processName.equals("")) {
                    ZalderaClientBase.vpnServiceProcess = processName.endsWith(":vpnservice");
                }
            }
            Boolean cached = ZalderaClientBase.vpnServiceProcess;
            return cached != null ? cached.booleanValue() : false;
        }
    }

    public static boolean hasVpnPermission(Context context) {
        return EngineRegistry.hasVpnPermission(context);
    }
}
