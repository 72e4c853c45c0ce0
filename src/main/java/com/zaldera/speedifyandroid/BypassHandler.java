/*
 * Broadcast receiver that turns on domain watchlist bypass for a title taken from the intent, then
 * clears the bypass notification for that title. The request goes to the engine client as
 * set_localproxy_domainwatchlist_enable.
 */
package com.zaldera.speedifyandroid;

import android.content.Context;
import android.content.Intent;

import com.zaldera.speedifysdk.IntentReceiver;

import org.json.JSONObject;

import unnamed.MessageBuilder;
import unnamed.EngineRegistry;
import unnamed.ClassLogger;

public final class BypassHandler extends IntentReceiver {
    public static final ClassLogger log = new ClassLogger(BypassHandler.class);

    @Override
    public final void handleIntent(Context context, Intent intent) {
        log.debug("Received BypassHandler Broadcast!");
        try {
            var title = intent.getStringExtra("title");
            // A missing "bypass" extra counts as true.
            var bypass = intent.getBooleanExtra("bypass", true);

            // Only a true bypass flag with a non-empty title sends the request. Because of that,
            // "enabled" is always true when it is sent.
            if (bypass && title != null && !"".equals(title)) {
                var client = EngineRegistry.getClient(context);
                if (client != null) {
                    try {
                        var json = new JSONObject();
                        json.put("title", title);
                        json.put("enabled", bypass);
                        client.sendMessage(json, "set_localproxy_domainwatchlist_enable");
                    } catch (Exception ignored) {
                    }
                }
            }
            // Runs whether or not a request was sent, so bypass=false only dismisses the
            // notification. A null title is passed through as the tag.
            MessageBuilder.cancelNotification(R.integer.BYPASS_NOTIFICATION_ID, context, title);
        } catch (Exception e) {
            log.errorWithException("failed to enable bypass", e);
        }
    }
}
