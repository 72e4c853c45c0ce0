/*
 * Carries out a notification action chosen by the boolean "connect" extra, which is true when
 * absent. True requests an automatic server connection. False disconnects the client and closes
 * the system dialogs, which also collapses the notification shade. With no client, nothing is
 * sent.
 */
package com.zaldera.speedifysdk;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import unnamed.ClassLogger;
import unnamed.EngineRegistry;
import unnamed.ZalderaClientBase;

public class NotificationIntentHandler extends IntentReceiver {

    private static final ClassLogger log = new ClassLogger(NotificationIntentHandler.class);
    @Override
    public void handleIntent(Context context, Intent intent) {

        try {
            boolean connect = intent.getBooleanExtra( "connect", true);

            ZalderaClientBase client = EngineRegistry.getClient(null);
            if (client != null) {
                if (connect) {
                    JSONObject body = new JSONObject();
                    body.put("server", "auto");

                    client.sendMessage(body, "server_auto_connect");
                } else {
                    client.disconnect("");
                    Intent closedialogs = new Intent( Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                    context.sendBroadcast(closedialogs);
                }
            }
        } catch (Exception e) {
           // Any failure, including a JSON or send error, is only logged.
           log.info("failed to send widget toggle message", e);
        }
    }

}
