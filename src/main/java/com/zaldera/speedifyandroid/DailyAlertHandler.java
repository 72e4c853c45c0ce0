/*
 * Shows a reminder notification when a daily alarm broadcast arrives and the stored last connect
 * time is more than a day away, and schedules that alarm. scheduleDailyAlert registers a repeating
 * alarm whose PendingIntent targets this same receiver, so each firing lands in handleIntent. The
 * static alarmScheduled flag limits scheduling to one successful call per process. handleIntent
 * takes every input it decides on from EngineRegistry: the last connect time, the stored VPN state
 * and the reminder setting.
 */
package com.zaldera.speedifyandroid;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zaldera.speedifysdk.IntentReceiver;
import unnamed.ClassLogger;
import unnamed.EngineRegistry;
import unnamed.MessageBuilder;
import unnamed.NotificationBuilder;
import com.zaldera.speedifysdk.ServiceStatus;

import java.util.Calendar;
import java.util.Date;

public class DailyAlertHandler extends IntentReceiver {

    private static final ClassLogger log = new ClassLogger(DailyAlertHandler.class);

    /**
     * Set only after setRepeating succeeds, so a failed attempt can be retried. It lives in
     * memory, so it is false again in a new process.
     */
    private static boolean alarmScheduled = false;

    @Override
    public void handleIntent(Context context, Intent intent) {

        log.info("Received DailyAlert Broadcast!");

        // A missing value reads as 0, which skips the reminder entirely.
        long lastConnect = EngineRegistry.getLong("last_connect_time", 0);
        if (lastConnect > 0) {
            try {

                long now = (new Date()).getTime();

                // The absolute value means a last connect time in the future, after the clock
                // moves back, also counts as far away.
                long diff = Math.abs(now - lastConnect);

                if (diff > AlarmManager.INTERVAL_DAY) {

                    // the connection state the current client stores
                    int state = EngineRegistry.getInt(-2, "vpnState");
                    // The default -2 fails state >= 0, so no stored state means no alert. Only
                    // states numbered below AUTO_CONNECTING qualify, and the reminder setting
                    // counts as on when unset.
                    if (state >= 0 &&
                            state < ServiceStatus.State.AUTO_CONNECTING.getValue() &&
                            EngineRegistry.getBoolean("dailyreminder_alerts", true)) {
                        log.info("showing daily alert with state=" + state + " and last connect=" + lastConnect);

                        NotificationBuilder reminder = new NotificationBuilder("Zaldera Reminders", context.getString(R.string.NOTIFICATION_DAILY_REMINDER_TITLE));
                        reminder.notificationId = R.integer.DAILY_REMINDER_NOTIFICATION_ID;
                        reminder.text = context.getString(R.string.NOTIFICATION_DAILY_REMINDER_TEXT);
                        MessageBuilder.show(context, false, reminder);
                    }
                }
            } catch (Exception e) {
                log.info("failed to parse last connect date", e);
            }
        }
    }

    public static void scheduleDailyAlert(Context ctx) {
        if (!alarmScheduled) {
            try {
                Intent intent = new Intent(ctx, DailyAlertHandler.class);
                // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every
                // call, which is what lets cancel below remove an earlier alarm.
                PendingIntent p = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                // The first time we get called, we'll pick the next day at 10am. 
                // After that we'll fire every 24 hours.
                Calendar time = Calendar.getInstance();
                time.setTimeInMillis(System.currentTimeMillis());
                // This is always the next day, even when called before 10:00. For example, a call
                // at 08:00 Tuesday gives a first alert at 10:00 Wednesday. Milliseconds are kept
                // from the current time.
                time.add(Calendar.DAY_OF_MONTH, 1);
                time.set(Calendar.HOUR_OF_DAY, 10); //notify at 10 am
                time.set(Calendar.MINUTE, 0);
                time.set(Calendar.SECOND, 0);

                log.info("setting DailyAlert alarm to " + time.getTime());

                AlarmManager alarms = (AlarmManager) Zaldera.getAppContext().getSystemService(Context.ALARM_SERVICE);
                alarms.cancel(p);
                // RTC does not wake the device, so a firing during sleep is delivered when the
                // device next wakes. Later firings come every 24 hours after the first.
                alarms.setRepeating(AlarmManager.RTC, time.getTimeInMillis(), AlarmManager.INTERVAL_DAY, p);
                alarmScheduled = true;
            } catch (Exception e) {
                log.info("failed to schedule dailyalert", e);
            }
        }
    }

}
