/*
 * Runs the news pull end to end against a local NewsServer. Setup resets the static scheduled
 * flag, creates the androidx-startup provider so WorkManager starts, and waits for the client to
 * reach the engine. Teardown stops the server and nulls the static WorkManager and AppInitializer
 * instances by reflection, so the next test builds them anew. In each test the engine emits the
 * user's post data and then remote settings that name the server URL. The pulled messages are then
 * posted as notifications tagged with their id, or given an alarm aimed at
 * MessagingManager.MessageReceiver; the list is stored as mm_message_data and announced with a
 * messages-updated broadcast.
 */
package com.zaldera.speedifyandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.Engine;
import standin.NewsServer;
import unnamed.EngineRegistry;
import unnamed.LogHolder;
import unnamed.ZalderaClientBase;

/** News messages: the engine names the news server and the user, WorkManager runs the pull, messages are shown or wait for their alarm. */
public class NewsTest extends AppTest {
    private NewsServer news;
    private NotificationManager nm;

    /**
     * The order inside this method matters. The scheduled flag is reset before the provider starts
     * WorkManager, so startup sees the flag as a new process would.
     */
    @Before
    public void startApp() throws Exception {
        // a fresh process has scheduled no pull yet (statics outlive a test under Robolectric)
        LogHolder.scheduled = false;
        // the phone creates the app's providers as its process starts: androidx.startup's starts WorkManager
        Robolectric.setupContentProvider(InitializationProvider.class, "com.zaldera.speedifyandroid.androidx-startup");
        // Port 0 lets the server take any free port; news.url() then gives the address passed to
        // the engine in the remote settings.
        news = NewsServer.start(0);
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waiting for set_app_name ensures the client has its channel to the engine before the
        // tests emit reports on it.
        await("the client and its channel", () -> ZalderaClientBase.instance != null
                && !Engine.get().received("set_app_name").isEmpty());
    }

    @After
    public void stopServer() throws Exception {
        news.stop();
        // WorkManager and the startup initializers that made it end with the process
        for (String field : new String[] {"sDefaultInstance", "sDelegatedInstance"}) {
            // Both WorkManager fields and the initializer are nulled, so the next test's provider
            // setup creates a new WorkManager for its own application instead of reusing this one.
            Field instance = WorkManagerImpl.class.getDeclaredField(field);
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Field initializer = AppInitializer.class.getDeclaredField("sInstance");
        initializer.setAccessible(true);
        initializer.set(null, null);
    }

    /**
     * Finds an active notification by its tag; for news, the tag is the message id as a string.
     * Returning null when nothing matches lets the tests both wait for a post and assert that none
     * was made.
     */
    private Notification posted(String tag) {
        for (StatusBarNotification n : nm.getActiveNotifications()) {
            if (tag.equals(n.getTag())) {
                return n.getNotification();
            }
        }
        return null;
    }

    @Test
    public void thePulledMessagesAreShownOrScheduledStoredAndAnnounced() throws Exception {
        // One day ahead (86,400,000 ms), formatted as ISO-8601 with milliseconds and zone. Message
        // 8 therefore starts in the future and has to wait for its alarm.
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX", Locale.US).format(new Date(System.currentTimeMillis() + 86_400_000L));
        news.messages = "[{\"id\":7,\"topic\":\"marketing\",\"type\":\"notification-center\",\"message\":{\"title\":\"Spring news\","
                + "\"subtitle\":\"Read on\",\"show_local_notification\":true,\"content_tag\":\"t1\",\"link_url\":\"https://example.com/n\",\"link_text\":\"Open\"}},"
                + "{\"id\":8,\"topic\":\"zalderaLive\",\"type\":\"notification-popup\",\"start_date\":\"" + tomorrow + "\","
                + "\"message\":{\"title\":\"Live tomorrow\",\"show_local_notification\":true,\"content_tag\":\"t2\"}}]";
        // Registered before the reports are emitted, so the broadcast cannot be missed.
        List<String> updates = localBroadcasts("messages-updated");

        // The post data is emitted before the settings that trigger the pull. The first body the
        // server receives carries user u1, as checked below.
        Engine.get().emit("report_request_post_data", "{\"zalderaData\":{\"user\":\"u1\"}}");
        Engine.get().emit("report_vendor_remote_settings", "{\"newsMessagingUrl\":\"" + news.url() + "\",\"shouldPullNewsEvents\":true}");

        await("the news notification", () -> posted("7") != null);
        Notification shown = posted("7");
        assertEquals("Spring news", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNotNull(shown.contentIntent);
        assertEquals("u1", new JSONObject(news.posted.get(0)).getJSONObject("zalderaData").getString("user"));
        await("the messages-updated broadcast", () -> !updates.isEmpty());
        // The stored list keeps message 7 at index 0, with its id intact.
        assertEquals(7, new JSONArray(EngineRegistry.getString("mm_message_data", "[]")).getJSONObject(0).getInt("id"));

        // the message with a start date waits for its alarm
        assertNull(posted("8"));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // getNextScheduledAlarm gives the earliest alarm. The test expects it to belong to message
        // 8 and to be aimed at MessageReceiver.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(MessagingManager.MessageReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Firing the PendingIntent and then idling the main looper delivers it to the receiver,
        // which posts message 8.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Live tomorrow", posted("8").extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void aMessageHeldBackWhileConnectingIsShownByItsNextAlarm() throws Exception {
        // One minute in the past, so the start date has already passed. The only thing that can
        // hold the message back is the stored VPN state.
        String past = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX", Locale.US).format(new Date(System.currentTimeMillis() - 60_000L));
        news.messages = "[{\"id\":9,\"topic\":\"marketing\",\"type\":\"notification-center\",\"start_date\":\"" + past + "\","
                + "\"message\":{\"title\":\"Still there?\",\"show_local_notification\":true,\"content_tag\":\"disconnect_reminder\"}}]";
        // the VPN service's process stores the state: connecting
        EngineRegistry.putValue(4, "vpnState");
        Engine.get().emit("report_request_post_data", "{\"zalderaData\":{\"user\":\"u1\"}}");
        Engine.get().emit("report_vendor_remote_settings", "{\"newsMessagingUrl\":\"" + news.url() + "\",\"shouldPullNewsEvents\":true}");
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm[] found = new ShadowAlarmManager.ScheduledAlarm[1];
        // Several alarms may be scheduled, so the loop keeps the one whose saved intent carries a
        // msg extra. found is a one-element array because the lambda cannot assign a local
        // variable.
        await("the message's alarm", () -> {
            for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
                found[0] = a.operation != null && shadowOf(a.operation).getSavedIntent().hasExtra("msg") ? a : found[0];
            }
            return found[0] != null;
        });

        // a disconnect reminder waits while the VPN is connecting, and is shown once it is not
        PendingIntent alarm = found[0].operation;
        // The same PendingIntent is sent twice to show that the receiver checks vpnState on every
        // delivery. With 4 stored nothing is posted; after 2 is stored, message 9 appears.
        alarm.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(posted("9"));
        EngineRegistry.putValue(2, "vpnState");
        alarm.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(posted("9"));
    }
}
