/*
 * Tests the engine's foreground service from its start through engine reports, phone events, task
 * removal and process end. startService replays the real start path inside one JVM. The app
 * client, holding the VPN permission, restarts and starts the service. The test then ends that
 * client, flags the next one as the VPN-service process, resets the Engine and runs the captured
 * intent through a built service. The tests read the service's foreground notification by its id,
 * the engine's recorded calls, and the shared store.
 */
package com.zaldera.speedifyandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowVpnService;

import com.zaldera.speedifysdk.DaemonService;

import standin.Engine;
import unnamed.EngineRegistry;
import unnamed.ZalderaClientBase;

/** The engine's foreground service: started by the client, it runs the engine, shows its notification, watches the phone and stops. */
public class DaemonServiceTest extends AppTest {
    /**
     * Set by startService; the tests use it to send further start commands or to destroy the
     * service.
     */
    private ServiceController<DaemonService> controller;

    /**
     * The app's client starts the service once the VPN permission is granted (the page's restartService);
     * Android then runs it in the ":vpnservice" process, whose Application creates that process's client
     * before the service is created and started.
     */
    private DaemonService startService() {
        // Waits until the app client's channel event thread runs, so the restart below replaces a
        // channel that is fully up.
        await("the app's client", () -> ZalderaClientBase.instance != null && ZalderaClientBase.instance.websocket != null
                && Engine.get().isEventThreadRunning(ZalderaClientBase.instance.websocket));
        // A null prepare result means the VPN permission is already held, so restart goes on to
        // start the service.
        ShadowVpnService.setPrepareResult(null);
        ZalderaClientBase client = EngineRegistry.getClient(app);
        client.restart();
        await("the restarted channel", () -> Engine.get().isEventThreadRunning(client.websocket));
        // The start intent is taken from the shadow and later replayed into the built service.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the client started no service", started);
        assertEquals(DaemonService.class.getName(), started.getComponent().getClassName());

        // Ends the app process's client and resets the engine, so the service starts against a
        // fresh engine with its own VPN-service-process client.
        client.destroyInternal();
        ZalderaClientBase.vpnServiceProcess = Boolean.TRUE;
        Engine.reset();
        ZalderaClientBase serviceClient = EngineRegistry.getClient(app);
        await("the service process's channel", () -> Engine.get().isEventThreadRunning(serviceClient.websocket));
        // Start id 1 with no flags; the later tests send ids 2 and 3.
        controller = Robolectric.buildService(DaemonService.class, started).create().startCommand(0, 1);
        // the start's last step on the executor marks the service state
        await("the engine's start", () -> Engine.get().mainCalls == 1 && EngineRegistry.getBoolean("serviceStateDirty", false));
        return controller.get();
    }

    private String notificationText() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 55501 is the id the service posts its foreground notification under, as the first test
        // asserts. The method returns null when no notification is posted.
        Notification n = shadowOf(nm).getNotification(55501);
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void startingTheServiceStartsTheEngineOnItsPortAndPostsTheForegroundNotification() {
        DaemonService service = startService();
        Object[] args = Engine.get().mainArgs;
        // The engine's main gets the files directory as its first argument and port 9440 as its
        // seventh.
        assertEquals(9440, args[6]);
        assertEquals(service.getFilesDir().getAbsolutePath(), args[0]);
        assertEquals("Disconnected", notificationText());
        assertEquals(55501, shadowOf(service).getLastForegroundNotificationId());
    }

    @Test
    public void aStateReportFromTheEngineChangesTheNotificationText() {
        startService();
        // The server report supplies the place that the connected text names; the state report
        // that follows switches the text.
        Engine.get().emit("report_connected_server", "{\"country\":\"us\",\"city\":\"new-york\",\"num\":\"1\",\"tag\":\"us|new-york|1\",\"friendlyName\":\"US new-york\"}");
        Engine.get().emit("report_current_state", "{\"state\":6}");
        await("the connected text", () -> notificationText() != null && notificationText().startsWith("Connected"));
        // The text gives the city first, then the country in upper case.
        assertTrue(notificationText(), notificationText().startsWith("Connected to new-york, US"));
        Engine.get().emit("report_current_state", "{\"state\":4}");
        await("the connecting text", () -> "Connecting\u2026".equals(notificationText()));
    }

    @Test
    public void screenPowerAndNetworkChangesReachTheEngine() {
        startService();
        // The service sends one screen reading and one power reading at start, so each broadcast
        // below adds a second one.
        await("the first readings", () -> !Engine.get().received("signal_screen_state").isEmpty()
                && !Engine.get().received("signal_power_state").isEmpty());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        await("screen off and plugged in", () -> Engine.get().received("signal_screen_state").size() == 2
                && Engine.get().received("signal_power_state").size() == 2);
        assertFalse(last("signal_screen_state").json().optBoolean("enabled", true));
        assertTrue(last("signal_power_state").json().optBoolean("pluggedIn", false));

        // the phone loses its network: the system tells each registered callback
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network lost = cm.getActiveNetwork();
        // Iterates over a copy, so changes to the registered callbacks during onLost do not
        // disturb the loop.
        for (ConnectivityManager.NetworkCallback callback : new java.util.ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            callback.onLost(lost);
        }
        await("the network change", () -> !Engine.get().received("signal_network_change").isEmpty());
    }

    /**
     * Most recent message the engine received under tag. It fails if there is none.
     */
    private static Engine.Message last(String tag) {
        List<Engine.Message> all = Engine.get().received(tag);
        return all.get(all.size() - 1);
    }

    @Test
    public void removingTheTaskLateStopsTheDaemonAndClosesTheTunnel() {
        // Collection of local close-tunnel broadcasts starts before the service exists, so none is
        // missed.
        List<String> closed = localBroadcasts(app.getString(R.string.BROADCAST_CLOSE_TUNNEL));
        DaemonService service = startService();

        // right after the start a removal is ignored: the notification stays
        service.onTaskRemoved(new Intent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Disconnected", notificationText());
        assertTrue(closed.isEmpty());

        // Moving the recorded start time back 1000 ms makes the next removal count as late.
        DaemonService.serviceStartTime -= 1000;
        service.onTaskRemoved(new Intent());
        await("the tunnel closed and the service stopped", () -> !closed.isEmpty() && shadowOf(service).isStoppedBySelf());
        // A late removal stores vpnState 0.
        assertEquals(0, EngineRegistry.getInt(-1, "vpnState"));
        boolean breadcrumb = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // The breadcrumb is a broadcast whose action ends in .onBreadcrumb and whose message
            // extra is taskRemoved.
            breadcrumb |= sent.getAction().endsWith(".onBreadcrumb") && "taskRemoved".equals(sent.getStringExtra("message"));
        }
        assertTrue("no taskRemoved breadcrumb", breadcrumb);
        assertEquals(null, notificationText());
    }

    @Test
    public void onceDestroyedTheServiceEndsTheProcessWhenTheDaemonHasExited() {
        startService();
        controller.destroy();
        // 600 ms of main-looper time lets the work posted after destroy run. While the daemon
        // still runs, the process stays alive.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertFalse("ended while the daemon still ran", ShadowProcess.wasKilled(android.os.Process.myPid()));

        // Once the daemon reports that it has stopped, the next 600 ms end the process.
        Engine.get().daemonStopped = true;
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void aStartWhileTheDaemonRunsKeepsTheProcessAndOneWhoseDaemonExitedEndsIt() {
        startService();
        // Cleared so that the wait below can see the second start mark it again.
        EngineRegistry.putValue(false, "serviceStateDirty");
        controller.startCommand(0, 2);
        await("the second start", () -> Engine.get().mainCalls == 2);
        await("the service state marked", () -> EngineRegistry.getBoolean("serviceStateDirty", false));
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // a daemon that has already exited (255) is no start: the process ends, nothing is marked
        EngineRegistry.putValue(false, "serviceStateDirty");
        // mainCode is what the engine's main returns on the next start.
        Engine.get().mainCode = 255;
        controller.startCommand(0, 3);
        await("the process ended", () -> ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertFalse(EngineRegistry.getBoolean("serviceStateDirty", false));
    }
}
