/*
 * Schedules, cancels and shows a one-shot reminder notification through an AlarmManager broadcast
 * aimed back at this receiver. scheduleNotification stores the title and message in EngineRegistry
 * and arms the alarm. When the alarm fires, handleIntent reads them back and posts the
 * notification. The schedule and cancel paths build the same explicit intent with request code 1,
 * so they refer to the same PendingIntent and only one reminder is pending at a time.
 */
package com.zaldera.speedifyandroid;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zaldera.speedifysdk.IntentReceiver;
import unnamed.ClassLogger;
import com.zaldera.speedifysdk.PendingIntentFlags;
import unnamed.EngineRegistry;
import unnamed.MessageBuilder;
import unnamed.NotificationBuilder;

import java.util.Calendar;
import java.util.Date;

public class ConfettiNotificationScheduler extends IntentReceiver {
    private final static ClassLogger log = new ClassLogger(ConfettiNotificationScheduler.class);

    public static void cancelNotification(Context applicationContext) {
        try {
            Intent intent = new Intent(applicationContext, ConfettiNotificationScheduler.class);
            AlarmManager alarmManager = (AlarmManager) Zaldera.getAppContext().getSystemService(Context.ALARM_SERVICE);

            // This matches the armed alarm only because the target class, request code 1 and flags
            // equal those in scheduleNotification; if either side changes, the old alarm stays
            // armed.
            alarmManager.cancel(PendingIntent.getBroadcast(applicationContext, 1, intent, PendingIntentFlags.withImmutable(PendingIntent.FLAG_UPDATE_CURRENT)));
        } catch (Exception ex) {
            log.error("failed to cancel confetti notification", ex);
        }
    }

    // time is unix epoch msec of when to schedule callback
    public static void scheduleNotification(Context applicationContext,String title,String message, long time) {
        // save the notification strings
        try {
            // The strings are stored before the alarm is armed because the broadcast intent
            // carries no extras; handleIntent reads them back under these keys, and each new call
            // overwrites them.
            EngineRegistry.putString(title, "confetti_notification_title");
            EngineRegistry.putString(message, "confetti_notification_message");


            Intent intent = new Intent(applicationContext, ConfettiNotificationScheduler.class);
            AlarmManager alarmManager = (AlarmManager) Zaldera.getAppContext().getSystemService(Context.ALARM_SERVICE);

            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date(time));

            PendingIntent pendingIntent = PendingIntent.getBroadcast(applicationContext, 1, intent, PendingIntentFlags.withImmutable(PendingIntent.FLAG_UPDATE_CURRENT));

            // Cancelling first drops any reminder already armed, so a new call replaces it rather
            // than adding one. RTC uses wall-clock time and does not wake a sleeping device, so
            // delivery can wait until the device wakes.
            alarmManager.cancel(pendingIntent);
            alarmManager.set(AlarmManager.RTC, cal.getTimeInMillis(), pendingIntent);
        } catch (Exception ex) {
            log.error("failed to set confetti notification", ex);
        }
    }

    @Override
    public void handleIntent(Context context, Intent intent) {
        log.info("Received ConfettiNotificationScheduler Broadcast!");
        // shows the title and message scheduleNotification stored
        try {
            String title = EngineRegistry.getString("confetti_notification_title", null);
            // Without a stored title there is nothing to show, so the broadcast is ignored.
            if (title == null) {
                return;
            }
            NotificationBuilder notificationBuilder = new NotificationBuilder("Zaldera Reminders", title);
            notificationBuilder.tag = "zaldera_confetti";
            notificationBuilder.notificationId = R.integer.CONFETTI_NOTIFICATION_ID;
            notificationBuilder.text = EngineRegistry.getString("confetti_notification_message", null);
            MessageBuilder.show(context, false, notificationBuilder);
        } catch (Exception ex) {
            log.error("failed to show confetti notification", ex);
        }
    }
}
