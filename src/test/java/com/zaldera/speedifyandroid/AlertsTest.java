/*
 * Robolectric tests that emit engine reports through Engine.get() and check the notifications the
 * app posts, found by tag in NotificationManager. Each test waits with await for a notice to
 * appear. Checks that nothing was posted first go through emitAndSettle, so the report has been
 * handled before the null check. Static state that would outlive a test is reset in startApp,
 * including the UI-active flags and the time of the last ISP alert.
 */
package com.zaldera.speedifyandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;

import standin.Engine;
import unnamed.EngineRegistry;
import unnamed.StarlinkState;
import unnamed.StateListener;
import unnamed.ZalderaClientBase;

/** AlertHandler: the engine's reports turn into notifications in the app's process. */
public class AlertsTest extends AppTest {
    private NotificationManager nm;

    @Before
    public void startApp() {
        // statics of the process outlive a test under Robolectric: start each as a fresh process would
        CaptivePortalUI.active = false;
        ZalderaUI.uiActive = false;
        StarlinkState.lastNotificationTime = 0L;
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Once set_app_name has reached the engine, the client's channel is up, so reports emitted
        // after this point reach the app.
        await("the client and its channel", () -> ZalderaClientBase.instance != null
                && !Engine.get().received("set_app_name").isEmpty());
    }

    private Notification posted(String tag) {
        // Returns the first active notification with this exact tag, or null if there is none.
        for (android.service.notification.StatusBarNotification n : nm.getActiveNotifications()) {
            if (tag.equals(n.getTag())) {
                return n.getNotification();
            }
        }
        return null;
    }

    private static String title(Notification n) {
        // Throws NullPointerException if the notification has no title.
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    /** Emits the report, then one more that comes back to the app, so the first has been handled. */
    private void emitAndSettle(String tag, String json) {
        // Codes are added from the client's side while await reads them on the test thread, so a
        // copy-on-write list is used.
        java.util.List<Integer> codes = new java.util.concurrent.CopyOnWriteArrayList<>();
        StateListener mark = new StateListener() {
            @Override
            public void onCodeChanged(int code) {
                codes.add(code);
            }
        };
        EngineRegistry.getClient(app).listenersA.addListener(mark);
        Engine.get().emit(tag, json);
        // reports reach the app in order: once the next one is seen, this one has been handled
        Engine.get().emit("report_current_state", "{\"state\":1}");
        await("the report after " + tag, () -> !codes.isEmpty());
        // The marker is removed so that each call's listener lives only for its own report.
        EngineRegistry.getClient(app).listenersA.removeListener(mark);
    }

    @Test
    public void torrentUseIsNotified() {
        Engine.get().emit("report_torrent_use", "{\"forceDisconnect\":false}");
        await("the torrent notification", () -> posted("zaldera_torrent") != null);
        assertEquals("Torrent traffic detected", title(posted("zaldera_torrent")));
    }

    @Test
    public void overlimitNamesTheAdapterAndTheLimitReached() {
        Engine.get().emit("report_network_overlimit", "{\"guid\":\"w1\",\"type\":\"Wi-Fi\",\"usage\":"
                + "{\"usage\":100,\"max\":100,\"usageDaily\":0,\"maxDaily\":0}}");
        // Monthly usage equal to its max, 100 of 100, gives the limit-reached title.
        await("the monthly notification", () -> posted("zaldera_overlimit") != null);
        assertEquals("Wi-Fi monthly limit reached", title(posted("zaldera_overlimit")));

        // daily use at 80% of its limit is a warning, not the limit reached
        nm.cancelAll();
        Engine.get().emit("report_network_overlimit", "{\"guid\":\"w1\",\"type\":\"Wi-Fi\",\"usage\":"
                + "{\"usage\":0,\"max\":0,\"usageDaily\":60,\"maxDaily\":100,\"boostDaily\":20}}");
        await("the daily warning", () -> posted("zaldera_overlimit") != null);
        assertEquals("Wi-Fi at 75% of daily limit", title(posted("zaldera_overlimit")));

        // within limits, or while the app's screen is up: nothing
        nm.cancelAll();
        // Ten of 100 on both counters is within the limits; emitAndSettle makes sure the report
        // was handled before the check at the end.
        emitAndSettle("report_network_overlimit", "{\"guid\":\"w1\",\"type\":\"Wi-Fi\",\"usage\":"
                + "{\"usage\":10,\"max\":100,\"usageDaily\":10,\"maxDaily\":100}}");
        // With the app's screen marked active, even a reached monthly limit must post nothing.
        ZalderaUI.uiActive = true;
        emitAndSettle("report_network_overlimit", "{\"guid\":\"w1\",\"type\":\"Wi-Fi\",\"usage\":"
                + "{\"usage\":100,\"max\":100}}");
        // One check covers both reports, since cancelAll ran before either of them.
        assertNull(posted("zaldera_overlimit"));
    }

    @Test
    public void aCaptiveNetworkOnTheOnlyAdapterAsksForTheSignInPageAndClosesWhenGone() {
        // The list holds a single adapter, so the captive network is on the only adapter.
        Engine.get().emit("report_networks", "[{\"guid\":\"w1\",\"name\":\"wlan0\",\"type\":\"Wi-Fi\",\"connectionState\":0}]");
        Engine.get().emit("report_captive_networks", "{\"networks\":[\"Cafe\"]}");
        await("the captive portal notification", () -> posted("zaldera_captiveportal") != null);
        Notification n = posted("zaldera_captiveportal");
        assertEquals("Network sign-in required", title(n));
        // The Intent saved in the content intent shows which activity the notification opens and
        // which network name it passes.
        android.content.Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(CaptivePortalUI.class.getName(), open.getComponent().getClassName());
        assertEquals("Cafe", open.getStringExtra("network"));

        // The receiver is registered before the empty report, so the close broadcast cannot be
        // missed.
        java.util.List<String> closes = localBroadcasts("zaldera_captiveportal_close");
        Engine.get().emit("report_captive_networks", "{\"networks\":[]}");
        // An empty list must both remove the notification and send the close broadcast; await
        // needs both.
        await("the portal closed", () -> posted("zaldera_captiveportal") == null && !closes.isEmpty());
    }

    @Test
    public void starlinkAlertsShownToTheUserAreNotifiedAtMostEveryTenMinutes() {
        // One adapter whose isp_stats carry an alert marked show_to_user, next to a cellular
        // adapter.
        String alerting = "[{\"guid\":\"s1\",\"type\":\"Wi-Fi\",\"connectionState\":0,\"isp\":\"Starlink\",\"isp_stats\":"
                + "{\"alerts\":{\"thermal\":{\"value\":true,\"show_to_user\":true}}}},"
                + "{\"guid\":\"c1\",\"type\":\"Cellular\",\"connectionState\":0}]";
        Engine.get().emit("report_networks", alerting);
        await("the starlink notification", () -> posted("zaldera_starlink") != null);
        assertEquals("Starlink alert", title(posted("zaldera_starlink")));

        nm.cancelAll();
        // The same report right after the first falls inside the throttle window kept in
        // lastNotificationTime, so nothing is posted.
        emitAndSettle("report_networks", alerting);
        assertNull(posted("zaldera_starlink"));

        // an alert not meant for the user shows nothing
        StarlinkState.lastNotificationTime = 0L;
        emitAndSettle("report_networks", alerting.replace("\"show_to_user\":true", "\"show_to_user\":false"));
        assertNull(posted("zaldera_starlink"));
    }

    @Test
    public void aStreamingServiceSeenOffersBypassOnceAndEnableReachesTheEngine() throws Exception {
        // The notification's tag is the reported title.
        Engine.get().emit("report_localproxy_domainwatchlist_hit", "{\"title\":\"Netflix\"}");
        await("the bypass notification", () -> posted("Netflix") != null);
        Notification n = posted("Netflix");
        assertEquals("Netflix detected", title(n));
        assertEquals(2, n.actions.length);
        assertEquals("Enable", n.actions[0].title.toString());
        // Making the offer also records, in local vendor settings under streamingbypass_asked,
        // that this title was asked.
        await("the asked record", () -> !Engine.get().received("set_vendor_local_settings").isEmpty());
        assertTrue(Engine.get().received("set_vendor_local_settings").get(0).json()
                .getJSONObject("settings").getJSONObject("streamingbypass_asked").getBoolean("Netflix"));

        // Sending the PendingIntent of the Enable action acts as a tap on it.
        n.actions[0].actionIntent.send();
        await("bypass enabled", () -> !Engine.get().received("set_localproxy_domainwatchlist_enable").isEmpty());
        Engine.Message enable = Engine.get().received("set_localproxy_domainwatchlist_enable").get(0);
        assertEquals("Netflix", enable.json().getString("title"));
        assertTrue(enable.json().getBoolean("enabled"));
        // Acting on the offer also removes the notification.
        assertNull(posted("Netflix"));

        // the engine reported its settings back, saying the service was asked: no second offer
        emitAndSettle("report_localproxy_domainwatchlist_hit", "{\"title\":\"Netflix\"}");
        assertNull(posted("Netflix"));
    }

    @Test
    public void vendorSettingsAreStoredAndTurnAlertsOff() {
        Engine.get().emit("report_vendor_local_settings", "{\"captiveportal_alerts\":false,\"starlink_alerts\":false,\"theme\":2}");
        Engine.get().emit("report_vendor_remote_settings", "{\"newsMessagingUrl\":\"http://127.0.0.1:1\",\"shouldPullNewsEvents\":false}");
        // Reports are handled in order, so once the remote URL is stored, the local settings
        // emitted before it are stored too.
        await("stored settings", () -> "http://127.0.0.1:1".equals(EngineRegistry.getString("newsMessagingUrl", null)));
        assertFalse(EngineRegistry.getBoolean("captiveportal_alerts", true));
        // getInt takes the default first; a result of -1 would mean the theme was never stored.
        assertEquals(2, EngineRegistry.getInt(-1, "theme"));

        // With their alerts on, both this ISP alert and the captive report would post notices.
        Engine.get().emit("report_networks", "[{\"guid\":\"w1\",\"type\":\"Wi-Fi\",\"connectionState\":0,\"isp\":\"Starlink\","
                + "\"isp_stats\":{\"alerts\":{\"a\":{\"value\":true,\"show_to_user\":true}}}}]");
        emitAndSettle("report_captive_networks", "{\"networks\":[\"Cafe\"]}");
        // No active notifications: the two alert switches set to false above block both notices.
        assertEquals(0, shadowOf(nm).size());
    }
}
