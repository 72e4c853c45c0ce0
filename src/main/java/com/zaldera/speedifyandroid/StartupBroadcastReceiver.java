/*
 * Reacts to device boot, an update of this app, and a widget toggle broadcast by starting the
 * background services and sending a command to the current client. Boot and update first reset the
 * service helper and clear the serviceStateDirty mark, then stop if the startup_connect setting is
 * off. Otherwise they start the services and request an automatic connection tagged as startup.
 * The widget toggle also starts the services, then chooses connect or disconnect from the stored
 * VPN state. Every client message goes through EngineRegistry.getClient, and send failures are
 * only logged.
 */
package com.zaldera.speedifyandroid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.zaldera.speedifysdk.IntentReceiver;
import com.zaldera.speedifysdk.ServiceStatus;

import org.json.JSONObject;

import unnamed.ClassLogger;
import unnamed.EngineRegistry;
import unnamed.ZalderaClientBase;

public class StartupBroadcastReceiver extends IntentReceiver {

    static final ClassLogger log = new ClassLogger(StartupBroadcastReceiver.class);

    /**
     * Starts the background services: the daemon through the current client, and the oldest
     * version's RunZalderaService and Websocket through StartZalderaBackground.
     */
    public static void startZaldera(Context context) {
        // Without a client the daemon step is skipped, but the background service is started
        // either way.
        ZalderaClientBase client = EngineRegistry.getClient(context);
        if (client != null) {
            client.startDaemon();
        }
        context.startService(new Intent(context, StartZalderaBackground.class));
    }

    @SuppressLint("NewApi")
    @Override
    public void handleIntent(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action == null) return;
        if (action.equals(android.content.Intent.ACTION_BOOT_COMPLETED) || action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {

            // The reset and the cleared dirty mark come before the setting check, so they run on
            // every boot and update even when auto-start is off.
            ZalderaServiceHelper.reset(context);
            EngineRegistry.putValue(false, "serviceStateDirty");

            // Auto-start counts as on when the setting was never stored.
            boolean shouldRun = EngineRegistry.getBoolean("startup_connect", true);
            if (!shouldRun) {
                log.info("Startup setting = false.   Not running");
                return;
            }

            if (action.equals(android.content.Intent.ACTION_BOOT_COMPLETED))
                log.info("Boot completed, Restarting");
            else if (action.equals(Intent.ACTION_MY_PACKAGE_REPLACED))
                log.info("ZalderaSDK Updated, Restarting");

            startZaldera(context);

            sendStartupMessage(context);
        } else if (action.equals( context.getString(R.string.BROADCAST_WIDGET_TOGGLE) ) ) {
            startZaldera(context);
            sendWidgetToggle(context.getApplicationContext());
        }
    }

    // Disconnects when connected, connects when logged in or logged out.
    private void sendWidgetToggle(Context ctx)  {
        try {
            log.info("widget toggle");
            // The default -2 applies when no state is stored. A state in neither group below sends
            // nothing.
            int state = EngineRegistry.getInt(-2, "vpnState");
            boolean connect = false;
            boolean disconnect = false;

            if (state == ServiceStatus.State.CONNECTED.getValue() || state == ServiceStatus.State.OVERLIMIT.getValue()) {
                disconnect = true;
            }
            else if (state == ServiceStatus.State.LOGGED_IN.getValue() || state <= ServiceStatus.State.LOGGED_OUT.getValue()) {
                connect = true;
            }

            if (disconnect) {
                // A missing client throws inside the try, so the toggle is logged and dropped.
                EngineRegistry.getClient(ctx).sendMessage(null, "server_disconnect");
            }
            else if (connect) {
               JSONObject body = new JSONObject();
               // This is the same request body as the connect action in NotificationIntentHandler.
               body.put("server", "auto");
               EngineRegistry.getClient(ctx).sendMessage(body, "server_auto_connect");
            }
        }
        catch (Exception e) {
            log.info("failed to send widget toggle message", e);
        }
    }


    private void sendStartupMessage(Context ctx) {
        try {
            JSONObject body = new JSONObject();
            // This is the same command as the widget connect, but with "startup" as the server
            // value in place of "auto".
            body.put("server", "startup");
            EngineRegistry.getClient(ctx).sendMessage(body, "server_auto_connect");
        }
        catch (Exception e) {
            log.info("failed to send startup message", e);
        }
    }

}
