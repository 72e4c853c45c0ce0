/*
 * Turns a tap on the foreground notification's Disconnect action into the app's close-tunnel
 * broadcast, then closes the notification shade.
 */
package com.zaldera.speedifyandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Handles the Disconnect action of the foreground notification.
 */
public class NotificationIntentHandler extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("com.zaldera.speedifyandroid.BroadcastHandler", "Received Broadcast!");
        // An implicit broadcast: it reaches every receiver registered for this action, such as the
        // ones in RunZalderaService and ZalderaVpnService.
        context.sendBroadcast(new Intent(context.getString(R.string.BROADCAST_CLOSE_TUNNEL)));

        // so that the notification panel goes away
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }
}
