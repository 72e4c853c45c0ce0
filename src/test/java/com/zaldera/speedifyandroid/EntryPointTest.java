/*
 * Drives the entry points Android calls directly and checks which engine command each produces.
 * Those entry points are the quick-settings tile, launcher shortcuts, boot and update receivers,
 * notification buttons and the widget. Paths that read the stored connection state use
 * storingClient. It swaps in a VPN-service-process client, which stores the state the engine
 * reports; connected then waits for state 6 in the store. Boot tests drain earlier service starts,
 * so the started-service queue shows only what the broadcast caused.
 */
package com.zaldera.speedifyandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.service.quicksettings.Tile;
import android.widget.TextView;

import com.zaldera.speedifysdk.DaemonService;
import com.zaldera.speedifysdk.NotificationConnectIntentHandler;
import com.zaldera.speedifysdk.NotificationKillswitchIntentHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowVpnService;

import standin.Engine;
import unnamed.BroadcastUtil;
import unnamed.EngineRegistry;
import unnamed.ZalderaClientBase;

/** The small entry points Android calls directly: the tile, the shortcuts, boot, the notification buttons, the widget. */
public class EntryPointTest extends AppTest {
    /**
     * Returns the client only after its name has reached the engine, so entry points act on a live
     * channel.
     */
    private ZalderaClientBase client() {
        await("the client and its channel", () -> ZalderaClientBase.instance != null
                && !Engine.get().received("set_app_name").isEmpty());
        return EngineRegistry.getClient(app);
    }

    /** The client of the VPN service's process, which stores the state the engine reports (the store is shared by the processes). */
    private ZalderaClientBase storingClient() {
        ZalderaClientBase first = client();
        // the first channel's event thread starts on its own: let it start before its end, or it would take the engine over
        await("the channel's event thread", () -> Engine.get().isEventThreadRunning());
        // Ends the first client, clears instance, flags the VPN-service process and resets the
        // engine; getClient then builds the storing client.
        first.destroyInternal();
        ZalderaClientBase.instance = null;
        ZalderaClientBase.vpnServiceProcess = Boolean.TRUE;
        Engine.reset();
        EngineRegistry.getClient(app);
        ZalderaClientBase client = client();
        // Waits for the report_current_state subscription, so that state reports sent after return
        // are stored.
        await("the state handler", () -> Engine.get().subscribed.contains("report_current_state"));
        return client;
    }

    /**
     * Connects, brings the tunnel up and waits until state 6 is stored, which the tile, widget and
     * disconnect paths read.
     */
    private void connected(ZalderaClientBase client) {
        client.connectAuto(6);
        tunnelUp(client);
        await("stored connected state", () -> EngineRegistry.getInt(-1, "vpnState") == 6);
    }

    private void drainStartedServices() {
        // Empties the started-service queue so that later checks see only the services the next
        // broadcast starts.
        while (shadowOf(app).getNextStartedService() != null) {
        }
    }

    private boolean daemonStarted() {
        // Consumes started-service intents until one names DaemonService; intents skipped on the
        // way are gone for later calls.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (DaemonService.class.getName().equals(started.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    private List<String> dynamicShortcutIds() {
        List<String> ids = new ArrayList<>();
        for (ShortcutInfo s : app.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            ids.add(s.getId());
        }
        return ids;
    }

    // ---- the quick-settings tile ----

    private LiveTile tile() {
        // Only created, not started; the tests call the tile callbacks directly.
        ServiceController<LiveTile> controller = Robolectric.buildService(LiveTile.class).create();
        return controller.get();
    }

    @Test
    public void tileClickWhileDisconnectedConnects() {
        client();
        tile().onClick();
        await("connect command", () -> !Engine.get().received("server_auto_connect").isEmpty());
        assertEquals("auto", Engine.get().received("server_auto_connect").get(0).json().optString("server"));
        assertTrue(Engine.get().received("server_disconnect").isEmpty());
    }

    @Test
    public void tileClickWhileConnectedDisconnectsAndTheTileShowsTheState() {
        ZalderaClientBase client = storingClient();
        LiveTile tile = tile();
        // onStartListening refreshes the tile from the stored state, so it is called again after
        // each change.
        tile.onStartListening();
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());

        connected(client);
        tile.onStartListening();
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());

        tile.onClick();
        await("disconnect command", () -> !Engine.get().received("server_disconnect").isEmpty());
        // A disconnect from the tile carries java_live_tile as its reason.
        assertEquals("java_live_tile", Engine.get().received("server_disconnect").get(0).json().optString("extendedDisconnectReason"));
        await("stored logged-in state", () -> EngineRegistry.getInt(-1, "vpnState") == 2);
        tile.onStartListening();
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
    }

    // ---- launcher shortcuts ----

    private HeadlessShortcutTarget shortcut(String action) {
        // Each shortcut is a VIEW intent to HeadlessShortcutTarget carrying its command in the
        // action extra.
        Intent intent = new Intent(Intent.ACTION_VIEW).setClass(app, HeadlessShortcutTarget.class).putExtra("action", action);
        return Robolectric.buildActivity(HeadlessShortcutTarget.class, intent).create().get();
    }

    @Test
    public void connectShortcutConnectsAndGoesHome() {
        client();
        HeadlessShortcutTarget target = shortcut("connect");
        await("connect command", () -> !Engine.get().received("server_auto_connect").isEmpty());
        // After acting, the activity finishes and starts the home screen.
        assertTrue(target.isFinishing());
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void disconnectShortcutDisconnectsFromTheNotificationPath() {
        connected(storingClient());
        shortcut("disconnect");
        await("disconnect command", () -> !Engine.get().received("server_disconnect").isEmpty());
        // The disconnect shortcut shares the notification's path, hence the reason
        // java_notification.
        assertEquals("java_notification", Engine.get().received("server_disconnect").get(0).json().optString("extendedDisconnectReason"));
    }

    @Test
    public void genlogsShortcutWritesTheLogsAndFinishes() {
        client();
        HeadlessShortcutTarget target = shortcut("genlogs");
        await("logs generated", target::isFinishing);
        // genlogs sends neither a connect nor a disconnect.
        assertTrue(Engine.get().received("server_auto_connect").isEmpty());
        assertTrue(Engine.get().received("server_disconnect").isEmpty());
    }

    @Test
    public void theDynamicShortcutFollowsTheState() {
        ZalderaClientBase client = client();
        client.connectAuto(6);
        // The single dynamic shortcut switches to the opposite command after each state change.
        await("disconnect shortcut", () -> dynamicShortcutIds().equals(List.of("zalderaDisconnect")));
        client.disconnect("");
        await("connect shortcut", () -> dynamicShortcutIds().equals(List.of("zalderaConnect")));
    }

    // ---- boot and update ----

    /** Boot or update, with the VPN permission granted before. */
    private void boot(Class<?> receiver, String action) {
        // With prepare returning null the VPN permission counts as already held, so the daemon may
        // start.
        ShadowVpnService.setPrepareResult(null);
        drainStartedServices();
        // The broadcast goes straight to the receiver class.
        app.sendBroadcast(new Intent(action).setClass(app, receiver));
    }

    @Test
    public void bootWithStartupConnectStartsTheDaemonAndConnects() {
        client();
        EngineRegistry.putValue(true, "startup_connect");
        boot(StartupReceiver.class, Intent.ACTION_BOOT_COMPLETED);
        await("startup connect", () -> !Engine.get().received("server_auto_connect").isEmpty());
        // A boot connect names startup as its server, unlike the auto of the other connects.
        assertEquals("startup", Engine.get().received("server_auto_connect").get(0).json().optString("server"));
        assertTrue(daemonStarted());
    }

    @Test
    public void bootWithOnlyTheKillswitchStartsTheDaemonWithoutConnecting() {
        client();
        EngineRegistry.putValue(false, "startup_connect");
        EngineRegistry.putValue(true, "killswitch");
        // A package update is handled like a boot.
        boot(StartupReceiver.class, Intent.ACTION_MY_PACKAGE_REPLACED);
        await("daemon start", this::daemonStarted);
        assertTrue(Engine.get().received("server_auto_connect").isEmpty());
    }

    @Test
    public void bootWithNeitherSettingStartsNothing() {
        client();
        EngineRegistry.putValue(false, "startup_connect");
        EngineRegistry.putValue(false, "killswitch");
        boot(StartupReceiver.class, Intent.ACTION_BOOT_COMPLETED);
        // Both boot receivers are tried, and neither may start anything.
        boot(StartupBroadcastReceiver.class, Intent.ACTION_BOOT_COMPLETED);
        // Waits for the main looper to go idle, so both broadcasts have been handled before the
        // check.
        await("the broadcasts handled", () -> shadowOf(android.os.Looper.getMainLooper()).isIdle());
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(Engine.get().received("server_auto_connect").isEmpty());
    }

    @Test
    public void olderBootReceiverStartsAndConnects() {
        client();
        EngineRegistry.putValue(true, "startup_connect");
        boot(StartupBroadcastReceiver.class, Intent.ACTION_BOOT_COMPLETED);
        await("startup connect", () -> !Engine.get().received("server_auto_connect").isEmpty());
        assertEquals("startup", Engine.get().received("server_auto_connect").get(0).json().optString("server"));
    }

    // ---- notification buttons ----

    @Test
    public void connectButtonConnects() {
        client();
        // connect true asks for a connect, connect false for a disconnect.
        app.sendBroadcast(new Intent(app, NotificationConnectIntentHandler.class).putExtra("connect", true));
        await("connect command", () -> !Engine.get().received("server_auto_connect").isEmpty());
        assertEquals("auto", Engine.get().received("server_auto_connect").get(0).json().optString("server"));
    }

    @Test
    public void disconnectButtonDisconnects() {
        connected(storingClient());
        app.sendBroadcast(new Intent(app, NotificationConnectIntentHandler.class).putExtra("connect", false));
        await("disconnect command", () -> !Engine.get().received("server_disconnect").isEmpty());
        assertEquals("java_notification", Engine.get().received("server_disconnect").get(0).json().optString("extendedDisconnectReason"));
    }

    @Test
    public void killswitchButtonTurnsTheKillswitchOffAndDoesNotConnect() {
        storingClient();
        // Set to true after the client is up, so the button's false is a change.
        EngineRegistry.putValue(true, "killswitch");
        app.sendBroadcast(new Intent(app, NotificationKillswitchIntentHandler.class).putExtra("killswitch", false));
        await("killswitch command", () -> !Engine.get().received("set_privacy_killswitch").isEmpty());
        // optBoolean defaults to true, so a missing or non-boolean value also fails the next
        // check.
        assertTrue(Engine.get().received("set_privacy_killswitch").get(0).json().has("killswitch"));
        assertEquals(false, Engine.get().received("set_privacy_killswitch").get(0).json().optBoolean("killswitch", true));
        // the engine's privacy report brings the new value back to the app (and its notification)
        await("the killswitch off in the app", () -> !EngineRegistry.getBoolean("killswitch", true));
        assertTrue(Engine.get().received("server_auto_connect").isEmpty());
    }

    @Test
    public void exitButtonLetsTheClientGoOfTheEngine() {
        ZalderaClientBase client = client();
        // Waits for the event thread so that the exit action closes a running channel.
        await("the channel's event thread", () -> Engine.get().isEventThreadRunning());
        app.sendBroadcast(BroadcastUtil.createIntent(app, "onNotificationExitAction"));
        // The client drops its websocket once it lets go of the engine.
        await("the channel closed", () -> client.websocket == null);
    }

    // ---- the widget ----

    @Test
    public void widgetToggleReachesTheReceiverWhichConnects() {
        client();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // A new widget first shows the stopped status.
        int id = widgets.createWidget(ZalderaWidget.class, R.layout.zaldera_widget);
        assertEquals(app.getString(R.string.widget_status_stopped),
                ((TextView) widgets.getViewFor(id).findViewById(R.id.widgetStatus)).getText().toString());
        // The click fires the toggle's pending intent, which reaches the widget's receiver.
        widgets.getViewFor(id).findViewById(R.id.widgetToggle).performClick();
        await("connect command", () -> !Engine.get().received("server_auto_connect").isEmpty());
        assertEquals("auto", Engine.get().received("server_auto_connect").get(0).json().optString("server"));
    }

    @Test
    public void widgetToggleWhileConnectedDisconnects() {
        connected(storingClient());
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(ZalderaWidget.class, R.layout.zaldera_widget);
        widgets.getViewFor(id).findViewById(R.id.widgetToggle).performClick();
        await("disconnect command", () -> !Engine.get().received("server_disconnect").isEmpty());
        // The only auto connect is the one sent by connected, so the toggle only disconnected.
        assertEquals(1, Engine.get().received("server_auto_connect").size());
    }

    @Test
    public void enablingTheWidgetAsksForItsStatus() {
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setClass(app, ZalderaWidget.class));
        String status = app.getString(R.string.BROADCAST_WIDGET_STATUS);
        // The status request is found among all broadcasts the app has sent.
        await("status request", () -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> status.equals(i.getAction())));
    }
}
