/*
 * Tests the SDK's VPNService path against the Engine: the engine's tunnel request, the consent
 * dialogs, the service's start, the routes it builds, socket protection, closing, revocation and
 * Always-on starts. Most tests first rebuild the client as it runs in the VPN service process,
 * because only that client's tunnel handler subscribes to protect_socket. startRequestedService
 * finds the VPNService start the app asked for, builds it as Android would and records it. After
 * each test, endTunnel closes the tunnel, joins the recorded threads and resets VPNService's
 * statics. ShadowVpnService's prepare result decides whether consent is already given (null) or
 * must be asked for (an intent).
 */
package com.zaldera.speedifyandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.IpPrefix;
import android.net.VpnService;

import com.zaldera.speedifysdk.DaemonService;
import com.zaldera.speedifysdk.VPNPermissionDialog;
import com.zaldera.speedifysdk.VPNPermissionInitialize;
import com.zaldera.speedifysdk.VPNService;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVpnService;

import standin.Engine;
import standin.ShadowTunnelVpnService;
import standin.ShadowVpnBuilder;
import unnamed.BroadcastUtil;
import unnamed.TargetDispatchRunnable;
import unnamed.EngineRegistry;
import unnamed.NetworkChangeMonitor;
import unnamed.ZalderaActions;
import unnamed.ZalderaClientBase;

/** The tunnel: the engine's request, consent, VPNService and its interface, protect, close, Always-on. */
public class TunnelTest extends AppTest {
    /**
     * Every VPNService a test builds, kept so endTunnel can join their running threads.
     */
    private final List<VPNService> services = new ArrayList<>();

    /** The client as it runs in the ":vpnservice" process, where the tunnel handler is added. */
    private ZalderaClientBase vpnProcessClient() {
        // The application's client must be fully up, its channel and event thread included, before
        // it is ended; otherwise its thread could start late on the fresh Engine.
        await("the application's client", () -> ZalderaClientBase.instance != null
                && !Engine.get().received("set_app_name").isEmpty() && Engine.get().isEventThreadRunning());
        ZalderaClientBase.instance.destroyInternal();
        ZalderaClientBase.instance = null;
        // With vpnServiceProcess set and a reset Engine, getClient builds the VPN-process client;
        // its protect_socket subscription shows that the tunnel handler was added.
        ZalderaClientBase.vpnServiceProcess = Boolean.TRUE;
        Engine.reset();
        ZalderaClientBase client = EngineRegistry.getClient(app);
        await("the tunnel handler's subscriptions", () -> Engine.get().subscribed.contains("protect_socket")
                && Engine.get().isEventThreadRunning() && !Engine.get().received("set_app_name").isEmpty());
        return client;
    }

    /** Starts the service the app asked Android to start, as Android would. */
    /** With consent given, the engine's tunnel request in the VPN process opens the tunnel; its fd reaches the engine. */
    private VPNService openedTunnel() {
        // Null prepare result: consent is already given, so the request goes straight to the
        // service with no dialog.
        ShadowVpnService.setPrepareResult(null);
        vpnProcessClient();
        Engine.get().emit("", tunRequest());
        VPNService service = startRequestedService();
        await("the tunnel fd at the engine", () -> Engine.get().tunFd != null);
        return service;
    }

    private VPNService startRequestedService() {
        // A one-element array lets the lambda store the intent; each poll drains every queued
        // start and keeps the last one for VPNService.
        Intent[] started = new Intent[1];
        await("the VPN service start", () -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                if (next.getComponent().getClassName().equals(VPNService.class.getName())) {
                    started[0] = next;
                }
            }
            return started[0] != null;
        });
        Intent intent = started[0];
        // Runs create and one start command with start id 1, as Android would for the requested
        // start.
        VPNService service = Robolectric.buildService(VPNService.class, intent).create().startCommand(0, 1).get();
        services.add(service);
        return service;
    }

    private static String tunRequest(String... exclude) {
        // Quotes each excluded address and joins them with commas; tunRequest("a", "b") gives
        // excludeAddr ["a","b"] and no arguments give an empty array. The other fields are fixed:
        // one DNS server, ipv4 with a /24 subnet, empty ipv6 and includeSysDns false.
        StringBuilder addrs = new StringBuilder();
        for (String a : exclude) {
            addrs.append(addrs.length() == 0 ? "" : ",").append('"').append(a).append('"');
        }
        return "{\"excludeAddr\":[" + addrs + "],\"dnsAddrs\":[\"10.202.0.1\"],\"ipv4\":\"10.202.0.2\","
                + "\"ipv4_subnet\":24,\"ipv6\":\"\",\"includeSysDns\":false}";
    }

    @After
    public void endTunnel() {
        // closeTun comes first so each service's running thread can end; each join waits up to 5 s
        // and restores the interrupt flag if interrupted.
        VPNService.closeTun();
        for (VPNService service : services) {
            Thread thread = service.running_thread;
            if (thread != null) {
                try {
                    thread.join(5000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        // These statics outlive a test under Robolectric; resetting them keeps one test's running
        // state, protected sockets and stop flag out of the next.
        VPNService.serviceRunning = false;
        VPNService.vpnStarting = false;
        VPNService.instance = null;
        VPNService.mProtect.clear();
        DaemonService.stopRequested = false;
        ShadowTunnelVpnService.protectedFds.clear();
    }

    @Test
    public void withConsentGivenTheConnectsTunnelRequestStartsTheServiceWhichReportsItsFdAndProtectsTheEngineSocket() {
        ShadowVpnService.setPrepareResult(null);
        vpnProcessClient().connectAuto(6);
        startRequestedService();
        await("the tunnel fd at the engine", () -> Engine.get().tunFd != null);
        // A good open reports a real fd and tunError as the string "null"; the engine's socket
        // must then be protected so its own traffic bypasses the tunnel.
        assertNotEquals("-1", Engine.get().tunFd);
        assertEquals("null", Engine.get().tunError);
        await("the engine's socket protected", () -> ShadowTunnelVpnService.protectedFds.contains(Engine.SOCKET_FD));
    }

    @Test
    public void withoutConsentTheDialogAsksAndARefusalReportsPermissionDenied() {
        Intent consent = new Intent("android.net.vpn.action.CONSENT");
        // A non-null prepare result makes the connect go through VPNPermissionDialog instead of
        // starting the service.
        ShadowVpnService.setPrepareResult(consent);
        vpnProcessClient().connectAuto(6);
        await("the permission dialog", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(VPNPermissionDialog.class.getName(), dialog.getComponent().getClassName());

        ActivityController<VPNPermissionDialog> controller = Robolectric.buildActivity(VPNPermissionDialog.class, dialog).setup();
        VPNPermissionDialog activity = controller.get();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // The dialog asks the system with request code 1002; the loop below checks that this code
        // is not asked for again.
        assertEquals(1002, asked.requestCode);
        // the user refuses in the system's screen and comes back
        controller.pause();
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        controller.resume();
        // asked once: no second consent request after the answer
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(1002, next.requestCode);
        }
        // After the refusal the Engine receives fd "-1" with "Permission denied" and the stored
        // state goes back to 2. The dialog finishes without starting a service.
        await("the refusal at the engine", () -> Engine.get().tunFd != null);
        assertEquals("-1", Engine.get().tunFd);
        assertEquals("Permission denied", Engine.get().tunError);
        await("logged in, not connected", () -> EngineRegistry.getInt(-1, "vpnState") == 2);
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(app).peekNextStartedService() == null);
    }

    @Test
    public void thePermissionDialogWithConsentAlreadyGivenStartsTheServiceAndFinishes() {
        ShadowVpnService.setPrepareResult(null);
        // Started directly with only an ipv4 extra; with consent given, the dialog starts
        // VPNService at once and finishes.
        Intent dialog = new Intent(app, VPNPermissionDialog.class).putExtra("ipv4", "10.202.0.2");
        VPNPermissionDialog activity = Robolectric.buildActivity(VPNPermissionDialog.class, dialog).setup().get();
        startRequestedService();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aStartWithNewSettingsReopensTheTunnelAndTheServiceRunsOn() {
        VPNService service = openedTunnel();
        // Cleared so the await can tell when the reopened tunnel's fd arrives.
        Engine.get().tunFd = null;

        // A second start command with a new ipv4 reopens the tunnel on the running service. It
        // sends no tun_closed, does not stop itself, and leaves serviceRunning set.
        service.onStartCommand(new Intent(app, VPNService.class).putExtra("ipv4", "10.202.0.3"), 0, 2);
        await("the new tunnel's fd at the engine", () -> Engine.get().tunFd != null);
        assertNotEquals("-1", Engine.get().tunFd);
        assertTrue(Engine.get().received("tun_closed").isEmpty());
        assertFalse(shadowOf(service).isStoppedBySelf());
        assertTrue(VPNService.serviceRunning);
    }

    private List<String> routesFor(String... exclude) throws Exception {
        Engine.get().emit("", tunRequest(exclude));
        startRequestedService();
        await("the tunnel fd at the engine", () -> Engine.get().tunFd != null && !"-1".equals(Engine.get().tunFd));
        List<String> routes = ShadowVpnBuilder.routes;
        boolean routed = false;
        for (String route : routes) {
            IpPrefix prefix = new IpPrefix(route);
            for (String excluded : new String[] {"10.1.2.3", "1.2.3.4", "100.1.1.1", "127.0.0.1"}) {
                assertFalse(route + " routes " + excluded, prefix.contains(InetAddress.getByName(excluded)));
            }
            routed |= prefix.contains(InetAddress.getByName("128.0.0.1"));
        }
        assertTrue(routes + " route 128.0.0.1", routed);
        // Counting tun_closed first lets a second call wait for its own close; tunFd is cleared so
        // the next request's fd can be awaited.
        int sent = Engine.get().received("tun_closed").size();
        BroadcastUtil.send(app, new Intent(app.getString(R.string.BROADCAST_CLOSE_TUNNEL)));
        await("the tunnel closed", () -> Engine.get().received("tun_closed").size() > sent);
        Engine.get().tunFd = null;
        return routes;
    }

    @Test
    public void routeExclusionGivesTheSameRoutesWhateverTheOrder() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        vpnProcessClient();
        List<String> first = routesFor("10.0.0.0/8", "0.0.0.0/1");
        List<String> second = routesFor("0.0.0.0/1", "10.0.0.0/8");
        assertFalse(first.isEmpty());
        // Compared as sorted sets, so only the routes themselves count, not their order or
        // repeats.
        assertEquals(new java.util.TreeSet<>(first), new java.util.TreeSet<>(second));
    }

    @Test
    public void theEnginesDisconnectClosesTheTunnelWhichReportsTunClosed() {
        ShadowVpnService.setPrepareResult(null);
        ZalderaClientBase client = vpnProcessClient();
        client.connectAuto(6);
        startRequestedService();
        await("the tunnel fd at the engine", () -> Engine.get().tunFd != null);

        // The engine's disconnect closes the tunnel, which then reports tun_closed and leaves the
        // stored fd at -1.
        client.disconnect("");
        await("tun_closed at the engine", () -> !Engine.get().received("tun_closed").isEmpty());
        assertEquals(-1, VPNService.getTunFd());
    }

    @Test
    public void aCloseWhileTheDaemonStopsEndsTheTunnelWithoutTunClosed() {
        VPNService service = openedTunnel();

        // With stopRequested set, the close ends the tunnel thread but sends the Engine no
        // tun_closed.
        DaemonService.stopRequested = true;
        BroadcastUtil.send(app, new Intent(app.getString(R.string.BROADCAST_CLOSE_TUNNEL)));
        await("the tunnel thread ended", () -> !service.running_thread.isAlive());
        assertEquals(-1, VPNService.getTunFd());
        assertTrue(Engine.get().received("tun_closed").isEmpty());
    }

    @Test
    public void anAlwaysOnStartAsksTheEngineToConnectAndToConnectAtStartup() {
        vpnProcessClient();
        // SERVICE_INTERFACE is the action the system uses to start a VPN service itself, as for
        // Always-on. The service then asks the engine to connect and to connect at startup, and
        // asks Android to start no other service.
        Robolectric.buildService(VPNService.class, new Intent(VpnService.SERVICE_INTERFACE)).create().startCommand(0, 1);
        await("the two commands", () -> !Engine.get().received("server_auto_connect").isEmpty()
                && !Engine.get().received("set_startup_connect").isEmpty());
        assertTrue(Engine.get().received("set_startup_connect").get(0).json().optBoolean("connect"));
        assertTrue(shadowOf(app).peekNextStartedService() == null);
    }

    @Test
    public void aRevokeEndsTheTunnelAndRecordsItAnotherVpnIsFlaggedAndLaterItsEndReconnects() throws Exception {
        VPNService service = openedTunnel();

        service.onRevoke();
        await("the tunnel ended and tun_closed at the engine", () -> !Engine.get().received("tun_closed").isEmpty());
        assertEquals(-1, VPNService.getTunFd());
        // onRevoke stores the time of the interruption as a string of milliseconds.
        long interrupted = Long.parseLong(EngineRegistry.getSetting("vpn_interrupted_at").value);
        assertTrue(interrupted > 0);

        // another VPN is up right after the revoke: the interruption is flagged as by a VPN, and told
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network vpn = ShadowNetwork.newInstance(99);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(cm).addNetwork(vpn, ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(cm).setNetworkCapabilities(vpn, caps);
        // The monitor's callback is invoked directly. The VPN flag is checked at once after
        // onAvailable, while the revoked notification is awaited.
        NetworkChangeMonitor monitor = new NetworkChangeMonitor(app);
        monitor.callback.onAvailable(vpn);
        assertTrue(EngineRegistry.getBoolean("vpn_interrupted_by_vpn", false));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await("the revoked notification", () -> shadowOf(nm).size() == 1);

        // more than 10 s later that VPN is gone: the app connects again
        EngineRegistry.putValue(interrupted - 11_000, "vpn_interrupted_at");
        shadowOf(cm).removeNetwork(vpn);
        monitor.callback.onLost(vpn);
        await("the reconnect", () -> !Engine.get().received("server_auto_connect").isEmpty());
    }

    /** The page's messages held for it until it has loaded: each a post (kind 13) of one message. */
    private static List<String> pageMessages(ZalderaUI ui) {
        List<String> out = new ArrayList<>();
        // Iterates over a copy because the queue can change while the page is still loading; every
        // queued entry must be a TargetDispatchRunnable or the cast fails.
        for (Object queued : new ArrayList<Object>(ui.messageQueue)) {
            out.add(String.valueOf(((TargetDispatchRunnable) queued).argument));
        }
        return out;
    }

    @Test
    public void anEarlyVpnPermissionRequestAsksForConsentAndTellsThePageTheAnswer() {
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.action.CONSENT"));
        ZalderaUI ui = Robolectric.buildActivity(ZalderaUI.class).setup().get();
        await("the client", () -> ZalderaClientBase.instance != null);
        // Drains the starts the screen made during setup, so the next start read is the one
        // requestPermission causes.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screen's own starts
        }
        new ZalderaActions().requestPermission(ui, "");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(VPNPermissionInitialize.class.getName(), next.getComponent().getClassName());

        VPNPermissionInitialize init = Robolectric.buildActivity(VPNPermissionInitialize.class, next).setup().get();
        ShadowActivity.IntentForResult asked = shadowOf(init).getNextStartedActivityForResult();
        // Returning RESULT_OK from the system's consent screen must make the page's
        // completePermission message name the vpn permission with allowed true.
        shadowOf(init).receiveResult(asked.intent, Activity.RESULT_OK, null);
        await("completePermission for the page", () -> pageMessages(ui).stream().anyMatch(m -> m.contains("completePermission")));
        String complete = pageMessages(ui).stream().filter(m -> m.contains("completePermission")).findFirst().get();
        assertTrue(complete, complete.contains("\"permissionId\":\"vpn\"") && complete.contains("\"allowed\":true"));
        assertTrue(init.isFinishing());
    }
}
