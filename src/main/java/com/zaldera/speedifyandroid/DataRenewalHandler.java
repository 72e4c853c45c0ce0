/*
 * Broadcast receiver that posts a data-renewal reminder notification, unless the
 * datarenewal_alerts setting is off.
 */
package com.zaldera.speedifyandroid;

import android.content.Context;
import android.content.Intent;

import com.zaldera.speedifysdk.IntentReceiver;

import java.util.Date;

import unnamed.NotificationBuilder;
import unnamed.MessageBuilder;
import unnamed.EngineRegistry;
import unnamed.ClassLogger;

public final class DataRenewalHandler extends IntentReceiver {
    public static final ClassLogger log = new ClassLogger(DataRenewalHandler.class);
    public static Date lastPeriodEnd;

    @Override
    public final void handleIntent(Context context, Intent intent) {
        log.debug("Received DataRenewalHandler Broadcast!");
        try {
            // A false setting returns before any notification work.
            if (!EngineRegistry.getBoolean("datarenewal_alerts", true)) {
                return;
            }
            var title = context.getString(R.string.NOTIFICATION_DATA_RENEWAL_TITLE);
            NotificationBuilder notification = new NotificationBuilder("Zaldera Reminders", title);
            // The fixed tag and id mean a new reminder replaces the one already showing instead of
            // adding another.
            notification.tag = "zaldera_datarenewal";
            notification.notificationId = R.integer.DATA_RENEWAL_NOTIFICATION_ID;
            notification.text = context.getString(R.string.NOTIFICATION_DATA_RENEWAL_TEXT);
            // Any failure while building or showing the notification is logged and the broadcast
            // is dropped.
            MessageBuilder.show(context, false, notification);
        } catch (Exception e) {
            log.errorWithException("failed to show data renewal notigicaiton", e);
        }
    }
}
