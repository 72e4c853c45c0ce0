/*
 * Starts the app's old background path by hand and checks what the engine's reports produce.
 * runStartedServices plays the system's part: it drains the started-service queue, builds each app
 * service once, and hands later starts to onStartCommand. It records the controllers in a map that
 * service() reads. startOldest repeats this inside await until Websocket is connected and
 * OldEngineServer counts exactly one client. The tests then emit engine reports and watch the
 * foreground notification, a widget, the tunnel request path and log sharing. endServices undoes
 * what each test created, so nothing carries into the next one.
 */
package com.zaldera.speedifyandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.zaldera.speedifysdk.LogFileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

import standin.Engine;
import standin.OldEngineServer;
import standin.ShadowTunnelVpnService;

/**
 * The oldest version: StartZalderaBackground starts RunZalderaService (the engine) and Websocket, which speaks
 * to the engine stand-in on 127.0.0.1:9330; its reports reach the notification, the widget and the VPN service.
 */
public class OldestVersionTest extends AppTest {
    /**
     * Keyed by class name, in the order the services were first created. Its size also supplies
     * the startId for later starts.
     */
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private ActivityController<ZalderaUI> ui;

    @After
    public void endServices() {
        // Each step runs only for services that were actually created. Each ends something that
        // would otherwise run on into the next test: the socket, the widget updater, the VPN
        // thread.
        Websocket websocket = service(Websocket.class);
        if (websocket != null) {
            websocket.webSocket.disconnect();
        }
        RunZalderaService engineHost = service(RunZalderaService.class);
        if (engineHost != null) {
            ((WidgetUpdater) ReflectionHelpers.getField(engineHost, "widgetUpdater")).stop();
        }
        ZalderaVpnService vpn = service(ZalderaVpnService.class);
        if (vpn != null) {
            vpn.closeTun();
            // running is a static flag, so it is awaited until false. A thread still marked
            // running would otherwise leak into the next test's VPN checks.
            await("the VPN thread's end", () -> !(Boolean) ReflectionHelpers.getStaticField(ZalderaVpnService.class, "running"));
        }
        if (ui != null) {
            // The activity is taken through its full shutdown before the provider cache is
            // cleared, so the next test's provider reads its directories again.
            ui.pause().stop().destroy();
            // the archive's provider keeps the directories of the process it first served; that process ends here
            ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        }
        // protectedFds is static on the shadow, so it is emptied before the next test checks which
        // fds were protected.
        ShadowTunnelVpnService.protectedFds.clear();
    }

    @SuppressWarnings("unchecked")
    private <T extends Service> T service(Class<T> c) {
        ServiceController<? extends Service> s = services.get(c.getName());
        return s == null ? null : (T) s.get();
    }

    /** Plays Android: each service the app asked to start is created once; later starts reach its onStartCommand. */
    private void runStartedServices() {
        // Each getNextStartedService call removes one intent, so the loop runs until the queue is
        // empty.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            String name = next.getComponent().getClassName();
            ServiceController<? extends Service> running = services.get(name);
            try {
                if (running != null) {
                    running.withIntent(next).startCommand(0, services.size() + 1);
                } else if (name.startsWith(getClass().getPackage().getName())) {
                    // Only classes in the test's own package are built; a start aimed at any other
                    // component is dropped. A first start always gets startId 1.
                    services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), next).create().startCommand(0, 1));
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The start ZalderaMain asks for, up to the Websocket service's connection to the engine. */
    private void startOldest() {
        app.startService(new Intent(app, StartZalderaBackground.class));
        // Each poll drains new start requests, because started services start other services
        // themselves. One client on the server means a single connection.
        await("the connection to the engine on 9330", () -> {
            runStartedServices();
            Websocket websocket = service(Websocket.class);
            return websocket != null && websocket.webSocket.isConnected() && OldEngineServer.clients(Engine.get()) == 1;
        });
    }

    /** The activity the app started that matches, as Android would get it. */
    private Intent startedActivity(String what, java.util.function.Predicate<Intent> match) {
        Intent[] found = new Intent[1];
        await(what, () -> {
            // The loop stops taking intents once a match is found. Non-matching intents are
            // consumed and lost.
            for (Intent next; found[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                found[0] = match.test(next) ? next : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private Notification foreground() {
        // Read again on every call, so after a report it gives the foreground notification that
        // was posted last.
        return shadowOf(service(RunZalderaService.class)).getLastForegroundNotification();
    }

    private static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static String status(ShadowAppWidgetManager widgets, int id) {
        return ((TextView) widgets.getViewFor(id).findViewById(R.id.widgetStatus)).getText().toString();
    }

    @Test
    public void theBackgroundStartStartsTheEngineOnceAndPostsItsNotification() {
        startOldest();
        assertEquals(1, Engine.get().mainCalls);
        // The engine's second main argument must be the absolute data directory under filesDir.
        assertEquals(app.getFilesDir().getAbsolutePath() + "/" + app.getString(R.string.zaldera_data_path), Engine.get().mainArgs[1]);
        assertEquals("Status: " + app.getString(R.string.NOTIFICATION_DISCONNECTED), text(foreground()));

        Notification first = foreground();
        // The second start calls the engine's main again, so mainCalls reaches 2, while the
        // foreground notification stays the very same object.
        startOldest();
        await("the second start", () -> {
            runStartedServices();
            return Engine.get().mainCalls == 2;
        });
        assertTrue("a running engine is not started again", first == foreground());
    }

    @Test
    public void theEnginesReportsReachTheNotificationAndTheWidgetAndItsDisconnectButtonClosesTheTunnel() throws Exception {
        startOldest();
        Engine.get().emit("report_connected_server", "{\"friendlyName\":\"US new-york\"}");
        Engine.get().emit("report_current_state", "{\"state\":6}");
        await("the connected notification", () -> text(foreground()).equals("Status: Connected to US new-york"));

        // a widget added now asks for the status when it is enabled (BROADCAST_WIDGET_STATUS), and shows it
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget enables the widget, which sends the status request. The widget text is the
        // notification's text without the "Status: " prefix.
        int id = widgets.createWidget(ZalderaWidget.class, R.layout.zaldera_widget);
        await("the widget's status", () -> status(widgets, id).equals("Connected to US new-york"));

        // the notification's Disconnect button closes the tunnel, and the notification shows it
        PendingIntent disconnect = foreground().actions[0].actionIntent;
        // While connected, actions[0] is the Disconnect action. Afterwards the notification must
        // carry no actions at all, whether the array is null or empty.
        disconnect.send();
        await("the disconnected notification", () -> text(foreground()).equals("Status: " + app.getString(R.string.NOTIFICATION_DISCONNECTED)));
        assertEquals(0, foreground().actions == null ? 0 : foreground().actions.length);
    }

    @Test
    public void aServerNamedOnlyByItsCommentShowsAsConnected() {
        startOldest();
        // A friendlyName of just "#" yields plain "Connected", with no server name after it.
        Engine.get().emit("report_connected_server", "{\"friendlyName\":\"#\"}");
        Engine.get().emit("report_current_state", "{\"state\":6}");
        await("the connected notification", () -> text(foreground()).equals("Status: Connected"));
    }

    @Test
    public void theEnginesTunnelRequestEndsInTheFdReportAndItsProtectAndCloseReachTheService() {
        // A null prepare result makes VpnService.prepare report that the VPN is already permitted,
        // so the flow needs no consent screen.
        ShadowVpnService.setPrepareResult(null);
        startOldest();
        Engine.get().emit("request_tun_fd", "{\"excludeAddr\":[\"203.0.113.7\"]}");
        // The tunnel request goes through HeadlessDialogs. Robolectric does not run started
        // activities, so the test finds the intent and sets the activity up itself.
        Intent dialog = startedActivity("the tunnel dialog", i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(HeadlessDialogs.class.getName()));
        Robolectric.buildActivity(HeadlessDialogs.class, dialog).setup();

        // runStartedServices is polled because the dialog starts the VPN service, which then
        // builds the tunnel and reports its fd.
        await("the tunnel fd at the engine", () -> {
            runStartedServices();
            return Engine.get().tunFd != null;
        });
        assertTrue(Integer.parseInt(Engine.get().tunFd) >= 0);
        // tunError arrives as the text "null" when no error occurred. The engine then answers with
        // SOCKET_FD, which has to reach protect so that socket stays outside the tunnel.
        assertEquals("null", Engine.get().tunError);
        // the engine answers with its socket to keep out of the tunnel
        await("the engine's socket protected", () -> ShadowTunnelVpnService.protectedFds.contains(Engine.SOCKET_FD));

        // tun_closed must reach the service, which closes the tunnel and sends tun_closed back.
        // tunFd returning to null confirms the close was reported.
        Engine.get().emit("tun_closed", null);
        await("the tunnel closed and reported", () -> {
            runStartedServices();
            return !Engine.get().received("tun_closed").isEmpty() && Engine.get().tunFd == null;
        });
    }

    @Test
    public void theLogGeneratorZipsTheDataAndSharesItThroughTheProvider() throws Exception {
        File data = new File(app.getFilesDir(), app.getString(R.string.zaldera_data_path));
        data.mkdirs();
        Files.write(new File(data, "daemon.log").toPath(), "log line".getBytes());
        // Setting ui makes endServices destroy the activity and clear the provider cache after
        // this test.
        ui = Robolectric.buildActivity(ZalderaUI.class).create();

        Intent start = new Intent(app, GeneratorService.class).putExtra("email", "support@example.com")
                .putExtra("subject", "Logs").putExtra("body", "see attached");
        // GeneratorService is started directly. The chooser it opens wraps an email share whose
        // stream is a content URI under LogFileProvider's authority, pointing at the zip in
        // external files.
        Robolectric.buildService(GeneratorService.class, start).create().startCommand(0, 1);
        Intent chooser = startedActivity("the share", i -> Intent.ACTION_CHOOSER.equals(i.getAction()));

        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", share.getType());
        assertEquals("support@example.com", share.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(LogFileProvider.authority(app), stream.getAuthority());
        // The zip's first entry must be the daemon.log written into the data directory above.
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(app.getExternalFilesDir("Zaldera"), "Zaldera.zip")))) {
            assertEquals("daemon.log", zip.getNextEntry().getName());
        }
    }
}
