/*
 * Restarts the engine after a device boot or an app update when the saved settings allow it. Every
 * intent first clears all of the app's notifications, and only BOOT_COMPLETED and
 * MY_PACKAGE_REPLACED go further. The daemon starts when killswitch or startup_connect is set and
 * either notifications are enabled or VPN permission is granted; a server_auto_connect request
 * follows when startup_connect is set.
 */
package com.zaldera.speedifyandroid;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zaldera.speedifysdk.IntentReceiver;

import org.json.JSONObject;

import unnamed.ClassLogger;
import unnamed.EngineRegistry;
import unnamed.ZalderaClientBase;

/**
 * Performs device startup tasks
 */
public final class StartupReceiver extends IntentReceiver {
    static final ClassLogger log = new ClassLogger(StartupReceiver.class);

    /**
     * Starts the service after boot or an app update.
     */
    @Override
    public final void handleIntent(Context context, Intent intent) {
        NotificationManager mNotificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            mNotificationManager.cancelAll();
        }

        String action = intent.getAction();
        if (action == null || !action.equals("android.intent.action.BOOT_COMPLETED") && !action.equals("android.intent.action.MY_PACKAGE_REPLACED"))
            return;

        // killswitch defaults to false and startup_connect to true, so with neither setting saved
        // the restart goes ahead.
        boolean killswitch = EngineRegistry.getBoolean("killswitch", false);

        boolean startup = EngineRegistry.getBoolean("startup_connect", true);

        if(!killswitch && !startup){
            log.info("Startup connect and killswitch are false.   Not running");
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Enabled notifications or VPN permission is each enough on its own; the receiver stops
        // only when both are missing.
        if (!notificationManager.areNotificationsEnabled() && !EngineRegistry.hasVpnPermission(context)) {
            log.info("Notifications are disabled and VPN permission is not granted.  Not running");
            return;
        }

        if (action.equals("android.intent.action.BOOT_COMPLETED")) {
            log.info("Boot completed, Restarting");
        } else if (action.equals("android.intent.action.MY_PACKAGE_REPLACED")) {
            log.info("ZalderaSDK Updated, Restarting");
        }

        // A null client skips the daemon start; the client is looked up again below, with its own
        // null check.
        ZalderaClientBase sdk = EngineRegistry.getClient(context);
        if(sdk != null){
            sdk.startDaemon();
        }
        if(startup) {
            try {
                JSONObject request = new JSONObject();
                // The request names the server "startup"; any failure while building or sending it
                // is logged rather than thrown.
                request.put("server", "startup");
                sdk = EngineRegistry.getClient(context);
                if(sdk != null){
                    sdk.sendMessage(request, "server_auto_connect");
                }
            } catch (Exception e) {
                log.logException("failed to send startup message", e);
            }
        }
    }
}
