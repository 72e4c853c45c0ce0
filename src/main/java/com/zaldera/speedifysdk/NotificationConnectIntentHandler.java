/*
 * Handles the notification's connect and disconnect action. It acts only when the intent carries a
 * "connect" extra and a client is registered. True starts an automatic connect, and false
 * disconnects with a fixed reason string. Below Android 12 (S) it then broadcasts
 * ACTION_CLOSE_SYSTEM_DIALOGS to close the notification panel. Any exception is logged and not
 * rethrown.
 */
package com.zaldera.speedifysdk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import unnamed.ClassLogger;
import unnamed.EngineRegistry;
import unnamed.ZalderaClientBase;

/**
 * Handle intent from the notification.
 */

public class NotificationConnectIntentHandler extends NotificationIntentHandler {
    public static final ClassLogger logger = new ClassLogger(NotificationConnectIntentHandler.class);

    @SuppressWarnings({"IfCanBeSwitch", "SwitchStatementWithTooFewBranches"})
    @Override
    public void handleIntent(final Context context, final Intent intent) {
        try {
            if (intent.hasExtra("connect")) {
                // The default of true applies only when the extra holds a non-boolean value,
                // because its presence was already checked.
                final boolean connect = intent.getBooleanExtra("connect", true);
                final ZalderaClientBase client = EngineRegistry.getClient(null);
                if (client != null) {
                    if (connect) {
                        client.connectAuto(6);
                    } else {
                        client.disconnect("java_notification");
                        // To close the notification panel
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                            Intent closeNotificationPanel = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                            context.sendBroadcast(closeNotificationPanel);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            logger.errorWithException("failed to receive notification intent", ex);
        }
    }
}
