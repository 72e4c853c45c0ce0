/*
 * Starts the SDK's older service and dialog classes through Robolectric controllers, the way
 * Android would, against the app's running client and the Engine. Each test first waits in
 * client() until the client's websocket event thread is running, then drives one component. The
 * components are the daemon service's engine starts, the foreground websocket's network reports,
 * the websocket starter, the headless tunnel consent dialog, the older VPN service, the network
 * controller's callbacks and the write-settings dialog. Results are read from what the Engine
 * received, from shadow state such as started services and activities, and from SdkInstance
 * callbacks.
 */
package com.zaldera.speedifyandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVpnService;

import com.zaldera.speedifysdk.HeadlessDialogs;
import com.zaldera.speedifysdk.MobileController;
import com.zaldera.speedifysdk.Models;
import com.zaldera.speedifysdk.RunZalderaService;
import com.zaldera.speedifysdk.SdkInstance;
import com.zaldera.speedifysdk.StartZalderaBackground;
import com.zaldera.speedifysdk.VPNService;
import com.zaldera.speedifysdk.WebsocketBG;
import com.zaldera.speedifysdk.WebsocketFG;
import com.zaldera.speedifysdk.WriteSettingsDialog;
import com.zaldera.speedifysdk.ZalderaVpnService;

import standin.Engine;
import standin.ShadowVpnBuilder;
import unnamed.BroadcastUtil;
import unnamed.EngineRegistry;
import unnamed.ZalderaClientBase;

/** The SDK's older services and dialogs (the SdkInstance generation), started as Android starts them. */
public class SdkOlderServicesTest extends AppTest {

    private ZalderaClientBase client() {
        // Waits until the instance exists, has a websocket, and the Engine's event thread for that
        // websocket runs, so events emitted afterwards are delivered; returns that instance.
        await("the app's client", () -> ZalderaClientBase.instance != null && ZalderaClientBase.instance.websocket != null
                && Engine.get().isEventThreadRunning(ZalderaClientBase.instance.websocket));
        return ZalderaClientBase.instance;
    }

    /** The services Android was asked to start, of the given class. */
    private List<Intent> startedServices(Class<?> c) {
        List<Intent> out = new ArrayList<>();
        Intent next;
        // Consumes every queued service start and keeps only those for the class; starts of other
        // classes are discarded, so a later call for another class will not see them.
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (next.getComponent().getClassName().equals(c.getName())) {
                out.add(next);
            }
        }
        return out;
    }

    @Test
    public void theOlderDaemonServiceStartsTheEngineOnceAndShowsItsNotification() {
        client();
        // Start ids 1 and 2: each start command calls the Engine's main, counted by mainCalls. The
        // first await also waits for serviceStateDirty to be stored before the second start is
        // sent.
        ServiceController<RunZalderaService> service = Robolectric.buildService(RunZalderaService.class).create().startCommand(0, 1);
        await("the engine's start", () -> Engine.get().mainCalls == 1 && EngineRegistry.getBoolean("serviceStateDirty", false));
        service.startCommand(0, 2);
        await("the second start", () -> Engine.get().mainCalls == 2);

        // mainArgs holds the arguments of the latest main call; the test expects seven, the last
        // being 9440.
        Object[] args = Engine.get().mainArgs;
        assertEquals(7, args.length);
        assertEquals(9440, args[6]);
        // only the start that started the engine enables the network controller
        List<Intent> enables = startedServices(MobileController.class);
        assertEquals(1, enables.size());
        assertEquals("enable", enables.get(0).getAction());
        // Read from the shadow service, so this is the id of its latest foreground notification.
        assertEquals(55501, shadowOf(service.get()).getLastForegroundNotificationId());
    }

    @Test
    public void theForegroundWebsocketTurnsTheEnginesNetworksReportIntoAdapterModels() {
        client();
        // A thread-safe list, because the callback can be invoked on another thread while await
        // polls the list from the test thread.
        List<ArrayList<Models.NetworkInfo>> lists = new CopyOnWriteArrayList<>();
        // Set before WebsocketFG is created so the callbacks are in place when the report arrives.
        SdkInstance.obtain(app).callbacks = new SdkInstance.Callbacks() {
            @Override
            public void onAdaptersList(ArrayList<Models.NetworkInfo> networks) {
                lists.add(networks);
            }
        };
        Robolectric.buildService(WebsocketFG.class).create();

        // The report has connectionState 2, priority 2 and limits with usage 5 and max 10; the
        // asserts expect CONNECTED, BACKUP and a monthlyLimit of 10, so monthlyLimit is taken from
        // max, not usage.
        Engine.get().emit("report_networks", "[{\"guid\":\"g1\",\"connectionState\":2,\"type\":\"Wi-Fi\",\"ssid\":\"home\","
                + "\"priority\":2,\"limits\":{\"usage\":5,\"max\":10}}]");
        await("the adapters at the callbacks", () -> !lists.isEmpty());
        Models.NetworkInfo wifi = lists.get(0).get(0);
        assertEquals("g1", wifi.guid);
        assertEquals(Models.AdapterType.WIFI, wifi.adapterType);
        assertEquals(Models.ConnectionState.CONNECTED, wifi.connectionState);
        assertEquals(Models.Priority.BACKUP, wifi.priority);
        assertEquals(10, wifi.limits.monthlyLimit);
    }

    @Test
    public void aMessageSentThroughTheWebsocketStarterReachesTheEngine() throws Exception {
        client();
        // The starter only asks Android to start WebsocketFG with the message. Nothing reaches the
        // Engine until the test builds that service from the recorded intent and runs its start
        // command.
        StartZalderaBackground.sendWebsocketMessage(app, "server_auto_connect", new org.json.JSONObject().put("server", "auto"), null);
        List<Intent> fg = startedServices(WebsocketFG.class);
        assertEquals("the app's process has the foreground websocket", 1, fg.size());
        Robolectric.buildService(WebsocketFG.class, fg.get(0)).create().startCommand(0, 1);
        await("the command at the engine", () -> !Engine.get().received("server_auto_connect").isEmpty());
        assertEquals("auto", Engine.get().received("server_auto_connect").get(0).json().getString("server"));
    }

    @Test
    public void theEnginesTunnelRequestGoesThroughTheHeadlessDialogToTheVpnServiceWhileTheClientKeepsItsReports() {
        // states collects the client's state codes. The later awaits expect 7 after the engine
        // reports 6, and 6 after it reports 5.
        List<Integer> states = stateCodes(client());
        // A non-null prepare result means consent is still needed, so the tunnel request has to go
        // through the headless dialog.
        ShadowVpnService.setPrepareResult(new Intent("com.android.vpndialogs.ConfirmDialog"));
        // started after the Application, beside the client's channel
        ServiceController<WebsocketBG> bg = Robolectric.buildService(WebsocketBG.class).create();

        Engine.get().emit("request_tun_fd", "{\"excludeAddr\":[\"1.2.3.4\"],\"dnsAddrs\":[\"10.202.0.1\"],"
                + "\"ipv4\":\"10.202.0.2\",\"ipv6\":\"\",\"mtu\":1400}");
        // Peeking waits without consuming; the following get then removes the dialog's start from
        // the queue.
        await("the headless dialog", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(HeadlessDialogs.class.getName(), dialog.getComponent().getClassName());
        ActivityController<HeadlessDialogs> controller = Robolectric.buildActivity(HeadlessDialogs.class, dialog).setup();
        HeadlessDialogs activity = controller.get();

        // the user consents in the system's dialog and comes back
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Cleared before the result comes back, so any prepare done after the user returns reports
        // consent as given; pause and resume around receiveResult follow an activity's return from
        // another screen.
        ShadowVpnService.setPrepareResult(null);
        controller.pause();
        shadowOf(activity).receiveResult(consent, android.app.Activity.RESULT_OK, null);
        controller.resume();

        // The VPNService start carries the request's fields as extras: ipv4, mtu and the first
        // excluded address must match the emitted values.
        List<Intent> vpn = startedServices(VPNService.class);
        assertEquals(1, vpn.size());
        assertEquals("10.202.0.2", vpn.get(0).getStringExtra("ipv4"));
        assertEquals(1400, vpn.get(0).getIntExtra("mtu", 0));
        assertEquals("1.2.3.4", vpn.get(0).getStringArrayExtra("excludeAddr")[0]);
        assertTrue(activity.isFinishing());
        assertTrue("the start is over", !SdkInstance.getInstance().isStarting());

        // the client has its reports while the websocket runs and after it ends
        Engine.get().emit("report_current_state", "{\"state\":6}");
        await("the connected state at the client", () -> states.contains(7));
        // The websocket is destroyed before the second report, showing that the client's reports
        // keep arriving after it ends.
        bg.destroy();
        Engine.get().emit("report_current_state", "{\"state\":5}");
        await("the disconnecting state at the client", () -> states.contains(6));
    }

    @Test
    public void theOlderVpnServiceRoutesIpv6WithThePrivateRangesExcludedAndClosesOnTheBusBroadcast() {
        client();
        Intent start = new Intent(app, ZalderaVpnService.class);
        start.putExtra("ipv4", "10.202.0.2");
        start.putExtra("ipv6", "fd00::2/64");
        // An empty exclusion list and no DNS extra, so the service builds its routes from the
        // addresses alone.
        start.putExtra("excludeAddr", new String[0]);
        // no DNS servers given
        Robolectric.buildService(ZalderaVpnService.class, start).create().startCommand(0, 1);
        await("the tunnel fd at the engine", () -> Engine.get().tunFd != null);
        // "-1" is the fd the Engine receives when no tunnel was opened, as in the permission
        // refusal test.
        assertTrue(!"-1".equals(Engine.get().tunFd));
        // An IPv6 route ending in /0 is the default route, so IPv6 traffic goes into the tunnel.
        assertTrue("the IPv6 default route", ShadowVpnBuilder.routes.stream().anyMatch(r -> r.contains(":") && r.endsWith("/0")));
        assertTrue(!ShadowVpnBuilder.routes.contains("192.168.0.0/16"));

        // The close is sent as the bus broadcast the service listens for; the await then expects
        // tun_closed at the Engine.
        BroadcastUtil.send(app, new Intent(app.getString(R.string.BROADCAST_CLOSE_TUNNEL)));
        await("tun_closed at the engine", () -> !Engine.get().received("tun_closed").isEmpty());
    }

    @Test
    public void theNetworkControllerReportsTheNetworkHandleOnEnableAndItsLoss() throws Exception {
        client();
        // The "enable" action is the one the daemon start sends in the first test.
        Robolectric.buildService(MobileController.class, new Intent("enable")).create().startCommand(0, 1);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        List<ConnectivityManager.NetworkCallback> callbacks = new ArrayList<>();
        // Recollected on every poll. Only callbacks whose class name starts with
        // MobileController's count, which covers its nested classes, and the wait ends when
        // exactly four are registered.
        await("the four network requests", () -> {
            callbacks.clear();
            for (ConnectivityManager.NetworkCallback c : shadowOf(cm).getNetworkCallbacks()) {
                if (c.getClass().getName().startsWith(MobileController.class.getName())) {
                    callbacks.add(c);
                }
            }
            return callbacks.size() == 4;
        });
        // a network with a handle of its own (Robolectric's default one has 0, the handle a loss reports)
        Network network = org.robolectric.shadows.ShadowNetwork.newInstance(101);
        LinkProperties props = new LinkProperties();
        props.setInterfaceName("wlan0");
        // The link properties give the network the interface name that both reports carry as
        // ifname.
        shadowOf(cm).setLinkProperties(network, props);

        // Only the first callback is driven; its available report must carry the network's own
        // handle, 101.
        callbacks.get(0).onAvailable(network);
        await("the network handle at the engine", () -> !Engine.get().received("report_network_handle").isEmpty());
        org.json.JSONObject available = Engine.get().received("report_network_handle").get(0).json();
        assertEquals(String.valueOf(network.getNetworkHandle()), available.getString("handle"));
        assertEquals("wlan0", available.getString("ifname"));

        callbacks.get(0).onLost(network);
        await("the loss at the engine", () -> Engine.get().received("report_network_handle").size() == 2);
        org.json.JSONObject lost = Engine.get().received("report_network_handle").get(1).json();
        // A loss reports handle "0" with the same interface name, and the network leaves
        // getUnderlyingNetworks.
        assertEquals("0", lost.getString("handle"));
        assertEquals("wlan0", lost.getString("ifname"));
        assertTrue(!MobileController.getUnderlyingNetworks().contains(network));
    }

    @Test
    public void theWriteSettingsDialogEnablesTheNetworkControllerOnReturnWithPermission() {
        client();
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED makes the permission look refused, so the dialog asks for it.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        ActivityController<WriteSettingsDialog> dialog = Robolectric.buildActivity(WriteSettingsDialog.class).setup();
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull("the permission dialog", alert);
        // Idling the main looper runs the click handler, which opens the system's write-settings
        // screen.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // the user allows it in the settings screen and comes back
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Pausing and resuming makes the dialog check again; it finds the permission allowed,
        // starts MobileController with "enable" exactly once and finishes.
        dialog.pause().resume();

        List<Intent> enables = startedServices(MobileController.class);
        assertEquals(1, enables.size());
        assertEquals("enable", enables.get(0).getAction());
        assertTrue(dialog.get().isFinishing());
    }
}
