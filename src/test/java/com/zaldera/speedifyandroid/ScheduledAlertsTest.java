/*
 * Drives the app's alarm receivers under Robolectric and checks the notifications they post. Each
 * test first gets the app to arm an alarm, either through an engine report, a connect or a direct
 * schedule call. It then finds that alarm among the shadow AlarmManager's scheduled ones by the
 * class its intent targets, sends its PendingIntent and drains the main looper. Only then does it
 * read the active notification whose id matches the expected integer resource. Static state that
 * outlives a test is cleared before each test so the arming can be seen afresh.
 */
package com.zaldera.speedifyandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.Engine;
import unnamed.EngineRegistry;
import unnamed.ZalderaClientBase;

/** Reminders the app posts from its alarms: data renewal, the daily reminder, the confetti message. */
public class ScheduledAlertsTest extends AppTest {
    private NotificationManager nm;
    private AlarmManager alarms;

    @Before
    public void startApp() throws Exception {
        // a fresh process has armed no daily alarm yet (statics outlive a test under Robolectric)
        java.lang.reflect.Field armed = DailyAlertHandler.class.getDeclaredField("alarmScheduled");
        // The field is private to DailyAlertHandler, so reflection must make it accessible;
        // passing null as the target works because it is static.
        armed.setAccessible(true);
        armed.setBoolean(null, false);
        // Blocks until the client exists and the Engine has received set_app_name, so reports that
        // tests emit reach a client whose channel is up.
        await("the client and its channel", () -> ZalderaClientBase.instance != null
                && !Engine.get().received("set_app_name").isEmpty());
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Turns the id resource into its integer and scans the active notifications; returns null when
     * none has that id, which the daily test relies on to assert that nothing was shown.
     */
    private Notification posted(int idRes) {
        int id = app.getResources().getInteger(idRes);
        for (StatusBarNotification n : nm.getActiveNotifications()) {
            if (n.getId() == id) {
                return n.getNotification();
            }
        }
        return null;
    }

    private static String text(Notification n, String key) {
        // Bundle.getCharSequence returns null for a missing key, so a notification without the
        // title or text fails here with a NullPointerException rather than an assertion message.
        return n.extras.getCharSequence(key).toString();
    }

    /** The alarm for the receiver, fired as the AlarmManager would. */
    private void fire(Class<?> receiver) throws Exception {
        // Only the first alarm whose saved intent names the receiver's class is fired; alarms with
        // implicit intents have no component and are skipped.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (i.getComponent() != null && i.getComponent().getClassName().equals(receiver.getName())) {
                a.operation.send();
                // send only queues the broadcast; idling the main looper runs the receiver so its
                // notification is posted before the caller reads it.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        // Lists every scheduled alarm in the failure so a wrong target class is visible.
        throw new AssertionError("no alarm for " + receiver.getName() + " in " + shadowOf(alarms).getScheduledAlarms());
    }

    @Test
    public void anAccountReportWithAPeriodEndArmsTheRenewalAlarmWhichPostsTheRenewal() throws Exception {
        // the period the app's process last armed for is kept in a static (it outlives a test)
        DataRenewalHandler.lastPeriodEnd = null;
        Engine.get().emit("report_accounting_data", "{\"email\":\"a@b.c\",\"bytesAvail\":1000,"
                + "\"periodEndDate\":\"2020-01-31T00:00:00.000Z\"}");
        // A non-null lastPeriodEnd shows the report was handled and the alarm armed; firing
        // earlier would find no alarm and throw.
        await("the renewal alarm", () -> DataRenewalHandler.lastPeriodEnd != null);
        fire(DataRenewalHandler.class);
        assertEquals("Your data has renewed", text(posted(R.integer.DATA_RENEWAL_NOTIFICATION_ID), Notification.EXTRA_TITLE));
    }

    @Test
    public void theConfettiAlarmShowsTheStoredTitleAndMessage() throws Exception {
        ConfettiNotificationScheduler.scheduleNotification(app, "Well done", "A month of safe browsing", System.currentTimeMillis() + 60_000);
        fire(ConfettiNotificationScheduler.class);
        Notification n = posted(R.integer.CONFETTI_NOTIFICATION_ID);
        assertEquals("Well done", text(n, Notification.EXTRA_TITLE));
        assertEquals("A month of safe browsing", text(n, Notification.EXTRA_TEXT));
    }

    @Test
    public void aConnectArmsTheDailyReminderWhichShowsOnceADayHasPassedLoggedOut() throws Exception {
        // the connection state is stored by the VPN service's process
        // the first client's event thread must be up before it ends, or it starts late on the next engine
        await("the channel's event thread", () -> Engine.get().isEventThreadRunning());
        // Ending the application's client, clearing the instance, flagging the VPN-service process
        // and resetting the Engine makes the next getClient build the client that process runs,
        // which is the one that stores vpnState and the connect time.
        EngineRegistry.getClient(app).destroyInternal();
        ZalderaClientBase.instance = null;
        ZalderaClientBase.vpnServiceProcess = Boolean.TRUE;
        Engine.reset();
        ZalderaClientBase client = EngineRegistry.getClient(app);
        await("the service client's stored state", () -> EngineRegistry.getInt(-1, "vpnState") == 2);

        client.connectAuto(6);
        tunnelUp(client);
        await("the stored connect time", () -> EngineRegistry.getLong("last_connect_time", 0) > 0);
        Engine.get().emit("report_current_state", "{\"state\":0}");
        await("logged out", () -> EngineRegistry.getInt(-1, "vpnState") == 0);

        // within a day of the connect: no reminder
        fire(DailyAlertHandler.class);
        // The connect time stored a moment ago is within the day, so firing the alarm posts
        // nothing.
        assertEquals(null, posted(R.integer.DAILY_REMINDER_NOTIFICATION_ID));

        // Backdating the stored connect time by two days (2 × 86,400,000 = 172,800,000 ms) moves
        // it past the one-day window, so the same alarm now posts the reminder.
        EngineRegistry.putLong(System.currentTimeMillis() - 2 * 86_400_000L, "last_connect_time");
        fire(DailyAlertHandler.class);
        Notification n = posted(R.integer.DAILY_REMINDER_NOTIFICATION_ID);
        assertNotNull(n);
        assertEquals("Stay protected", text(n, Notification.EXTRA_TITLE));
    }

    @Test
    public void theDisconnectAlarmShowsTheMessageWithItsLink() throws Exception {
        DisconnectNotificationHandler.scheduleNotification(app, new org.json.JSONObject().put("id", 14685).put("day", 1)
                .put("title", "Still there?").put("subtitle", "You are not protected").put("url", "http://127.0.0.1/offer")
                .put("link_text", "Open").put("identifier", "d1"));
        fire(DisconnectNotificationHandler.class);
        Notification n = posted(R.integer.MESSAGING_NOTIFICATION_ID);
        assertEquals("Still there?", text(n, Notification.EXTRA_TITLE));
        assertEquals("You are not protected", text(n, Notification.EXTRA_TEXT));
        assertEquals("Open", n.actions[0].title.toString());
        // The content intent carries the message's url with tracking parameters appended: the url
        // plus a utm_source query at the start, and utm_content set to the identifier d1 at the
        // end.
        String link = shadowOf(n.contentIntent).getSavedIntent().getDataString();
        assertTrue(link, link.startsWith("http://127.0.0.1/offer?utm_source=zaldera&") && link.endsWith("&utm_content=d1"));
    }
}
