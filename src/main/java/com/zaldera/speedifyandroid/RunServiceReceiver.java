/*
 * Turns broadcasts into RunZalderaService's foreground notification and widget. An
 * update-notification broadcast may carry a server name, a state, or both, and each is stored on
 * the service only when present, so a broadcast with just the state keeps the last server name.
 * The text is then built from both stored values and passed with the connected flag to
 * configureForeground. Close-tunnel forces the disconnected text without changing the stored
 * state, and a widget-status request repaints the widget from lastStatus.
 */
package com.zaldera.speedifyandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * RunZalderaService's receiver: the daemon's state and server name update the foreground
 * notification and the widget, a closed tunnel shows the disconnected status, and a widget status
 * request repaints the widget.
 */
public class RunServiceReceiver extends BroadcastReceiver {
    private final RunZalderaService service;

    public RunServiceReceiver(RunZalderaService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Intents with no action are dropped before any comparison.
        if (action == null) {
            return;
        }
        Log.d("RunServiceReceiver", "received " + action);
        if (action.equals("zaldera-update-foreground-notification")) {
            if (intent.hasExtra("server_name")) {
                // The server name goes through stripComment before it is stored; without the
                // extra, statusText keeps its earlier value.
                service.statusText = service.stripComment(intent.getStringExtra("server_name"));
            }
            if (intent.hasExtra("state")) {
                // The default 0 is used only when the extra is present but is not an int.
                service.tunnelState = intent.getIntExtra("state", 0);
            }
            // State 6 is connected; every other state shows as disconnected.
            boolean connected = service.tunnelState == 6;
            String status;
            if (connected) {
                // e.g. state 6 with statusText "Dallas" gives "Connected to Dallas"; with an empty
                // statusText just "Connected".
                status = service.statusText.length() > 0 ? "Connected to " + service.statusText : "Connected";
            } else {
                status = service.getString(R.string.NOTIFICATION_DISCONNECTED);
            }
            service.configureForeground(status, connected);
        } else if (action.equals(service.getString(R.string.BROADCAST_CLOSE_TUNNEL))) {
            service.configureForeground(service.getString(R.string.NOTIFICATION_DISCONNECTED), false);
        } else if (action.equals(service.getString(R.string.BROADCAST_WIDGET_STATUS))) {
            service.updateWidget(service.lastStatus);
        }
    }
}
