/*
 * Turns the notification's killswitch action into a "set_privacy_killswitch" message to the
 * registered client, carrying the boolean "killswitch" value from the intent. Nothing happens if
 * the extra is absent or no client is registered. Send failures are silently ignored, while other
 * errors are logged.
 */
package com.zaldera.speedifysdk;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import unnamed.ClassLogger;
import unnamed.EngineRegistry;
import unnamed.ZalderaClientBase;

/**
 * Handle intent from the notification for changing the killswitch.
 */

public class NotificationKillswitchIntentHandler extends NotificationIntentHandler {
    public static final ClassLogger logger = new ClassLogger(NotificationKillswitchIntentHandler.class);

    @Override
    public void handleIntent(final Context context, final Intent intent) {
        try {
            if (intent.hasExtra("killswitch")) {
                // The default of false applies only when the extra holds a non-boolean value.
                final boolean killswitch = intent.getBooleanExtra("killswitch", false);
                final ZalderaClientBase client = EngineRegistry.getClient(null);
                if (client != null) {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("killswitch", killswitch?true:false);
                        // Failures while building or sending the message are swallowed here; only
                        // errors outside this block reach the logger.
                        client.sendMessage(obj, "set_privacy_killswitch");
                    } catch (Exception e) {
                        //do nothing
                    }
                }
            }
        } catch (Exception ex) {
            logger.errorWithException("failed to receive notification intent", ex);
        }
    }
}
