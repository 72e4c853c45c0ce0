package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVpnService;

/** The phone's one run, on Robolectric; what to start comes from the system properties Phone sets. */
@RunWith(RobolectricTestRunner.class)
public class PhoneRun {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Activity> shown = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private boolean inVpnServiceProcess;

    /** The phone's keystore is there before the Application's first task stores a secret. */
    @BeforeClass
    public static void keystore() {
        AndroidKeyStore.install();
    }

    @Test
    public void run() throws Exception {
        // the phone creates the app's providers as the process starts: androidx.startup's starts WorkManager
        Robolectric.setupContentProvider(load("androidx.startup.InitializationProvider").asSubclass(android.content.ContentProvider.class),
                app.getPackageName() + ".androidx-startup");
        out("application " + app.getClass().getName() + " (" + app.getPackageName() + ") created");
        boolean vpnGranted = "granted".equals(System.getProperty("phone.vpn"));
        if (vpnGranted) {
            ShadowVpnService.setPrepareResult(null);
        }
        if (System.getProperty("phone.process", "").endsWith(":vpnservice")) {
            settle();
            newVpnServiceProcess();
        }
        Intent intent = intentFromProperties();
        String activity = System.getProperty("phone.activity");
        String service = System.getProperty("phone.service");
        String broadcast = System.getProperty("phone.broadcast");
        if (service != null) {
            intent.setComponent(new ComponentName(app, service));
            out("start service " + service);
            Robolectric.buildService(load(service).asSubclass(Service.class), intent).create().startCommand(0, 1);
        } else if (broadcast != null) {
            intent.setAction(broadcast);
            String component = System.getProperty("phone.component");
            if (component != null) {
                intent.setComponent(new ComponentName(app, component));
            }
            out("send broadcast " + broadcast);
            app.sendBroadcast(intent);
        } else {
            if (activity == null) {
                Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                if (launch == null) {
                    out("no launcher activity declared");
                    return;
                }
                activity = launch.getComponent().getClassName();
                intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            }
            startActivity(activity, intent);
        }
        settle();
        if (vpnGranted && shadowOf(app).peekNextStartedService() == null) {
            // the user allowed the VPN: the page asks the client to restart the service
            Object client = load("unnamed.EngineRegistry").getMethod("getClient", Context.class).invoke(null, app);
            out("VPN permission granted: the client restarts the service");
            client.getClass().getMethod("restart").invoke(client);
            Object channel = client.getClass().getField("websocket").get(client);
            for (int i = 0; i < 250 && !Engine.get().isEventThreadRunning(channel); i++) {
                Thread.sleep(20);
            }
        }
        startRequestedServices();
        for (String line : System.getProperty("phone.engine", "").split("\n")) {
            if (line.contains("=")) {
                String[] kv = line.split("=", 2);
                out("engine stand-in sends " + kv[0] + " " + kv[1]);
                Engine.get().emit(kv[0], kv[1]);
            }
        }
        String messages = System.getProperty("phone.news");
        NewsServer news = null;
        if (messages != null) {
            // the news server stand-in, on the port of the allow-list URL the app names, serves both
            news = NewsServer.start(Uri.parse(app.getString(app.getResources().getIdentifier("urlscheme_control_url", "string", app.getPackageName()))).getPort());
            news.messages = messages;
            out("news server " + news.url() + " serves " + messages);
            Engine.get().emit("report_request_post_data", "{\"zalderaData\":{\"user\":\"phone\"}}");
            Engine.get().emit("report_vendor_remote_settings", "{\"newsMessagingUrl\":\"" + news.url() + "\",\"shouldPullNewsEvents\":true}");
            for (int i = 0; i < 100 && news.posted.isEmpty(); i++) {
                settle();
            }
            out("news server got " + news.posted);
        }
        for (String line : System.getProperty("phone.commands", "").split("\n")) {
            if (line.contains("=")) {
                String[] kv = line.split("=", 2);
                sendThroughClient(kv[0], kv[1]);
            }
        }
        settle();
        startRequestedServices();
        report();
        if (news != null) {
            news.stop();
        }
    }

    private void startActivity(String name, Intent intent) throws Exception {
        intent.setComponent(new ComponentName(app, name));
        out("start activity " + name);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(load(name).asSubclass(Activity.class), intent).setup();
        shown.add(c.get());
        settle();
        screen(c.get());
        playPage(c.get().getWindow().getDecorView());
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
            out("-> next activity " + next.getComponent().getClassName());
            startActivity(next.getComponent().getClassName(), next);
        }
    }

    /**
     * The services the app asked Android to start, each created once in the process the manifest names;
     * a later start of a running service reaches its onStartCommand.
     */
    private void startRequestedServices() throws Exception {
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            ComponentName component = next.getComponent();
            if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                continue;
            }
            String name = component.getClassName();
            ServiceController<? extends Service> running = services.get(name);
            try {
                if (running != null) {
                    out("-> start service " + name + " (running)");
                    running.withIntent(next).startCommand(0, services.size() + 1);
                } else {
                    String process = app.getPackageManager().getServiceInfo(component, 0).processName;
                    if (process != null && process.endsWith(":vpnservice") && !inVpnServiceProcess) {
                        newVpnServiceProcess();
                    }
                    out("-> start service " + name + " (process " + process + ")");
                    services.put(name, Robolectric.buildService(load(name).asSubclass(Service.class), next).create().startCommand(0, 1));
                }
            } catch (Throwable t) {
                out("-> service " + name + " failed: " + t);
            }
            settle();
        }
    }

    /** The ":vpnservice" process starts: its Application creates that process's own client. */
    private void newVpnServiceProcess() throws Exception {
        Class<?> base = load("unnamed.ZalderaClientBase");
        Object old = base.getField("instance").get(null);
        if (old != null) {
            base.getMethod("destroyInternal").invoke(old);
        }
        for (int i = 0; i < 50 && Engine.get().isEventThreadRunning(); i++) {
            Thread.sleep(20);
        }
        base.getField("instance").set(null, null);
        base.getField("vpnServiceProcess").set(null, Boolean.TRUE);
        inVpnServiceProcess = true;
        load("unnamed.EngineRegistry").getMethod("getClient", Context.class).invoke(null, app);
        settle();
    }

    /** The page's script, which Robolectric's WebView does not run: on load it asks for the permission list. */
    private void playPage(View v) throws Exception {
        if (v instanceof WebView) {
            Object bridge = shadowOf((WebView) v).getJavascriptInterface("zaldera");
            if (bridge != null) {
                String message = "{\"cmd\":\"getPermissionList\",\"data\":{}}";
                out("page -> app: " + message);
                bridge.getClass().getMethod("postMessage", String.class).invoke(bridge, message);
                settle();
                out("app -> page: " + shadowOf((WebView) v).getLastEvaluatedJavascript());
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                playPage(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** Sends a command the way the app does: through its client's sendMessage(payload, command). */
    private void sendThroughClient(String tag, String json) throws Exception {
        Class<?> registry = load("unnamed.EngineRegistry");
        Object client = registry.getMethod("getClient", Context.class).invoke(null, app);
        Method send = client.getClass().getMethod("sendMessage", Object.class, String.class);
        out("app sends " + tag + " " + json);
        send.invoke(client, json.isEmpty() ? null : new JSONObject(json), tag);
    }

    private void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void report() {
        for (Activity a : shown) {
            if (!a.isFinishing() && !a.isDestroyed()) {
                screen(a);
            }
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            out("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT) + " (channel " + n.getChannelId() + ")");
        }
        if (Engine.get().mainCalls > 0) {
            out("engine started: zalderaMain" + java.util.Arrays.toString(Engine.get().mainArgs) + " (" + Engine.get().mainCalls + " calls)");
        }
        for (Engine.Message m : new ArrayList<>(Engine.get().received)) {
            out("app -> engine: " + m);
        }
        for (Engine.Message m : new ArrayList<>(Engine.get().sent)) {
            out("engine -> app: " + (Engine.get().subscribed.contains(m.tag) ? "" : "(not subscribed) ") + m);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            out("log " + item.tag + ": " + item.msg);
        }
    }

    private void screen(Activity a) {
        out("screen " + a.getClass().getSimpleName() + (a.isFinishing() ? " (finishing)" : "") + ":");
        View root = a.getWindow().getDecorView();
        dump(root);
    }

    private void dump(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof WebView) {
            out("  [web page] " + shadowOf((WebView) v).getLastLoadedUrl());
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i));
            }
        }
    }

    private Intent intentFromProperties() {
        Intent intent = new Intent();
        String action = System.getProperty("phone.action");
        if (action != null) {
            intent.setAction(action);
        }
        String data = System.getProperty("phone.data");
        if (data != null) {
            intent.setData(Uri.parse(data));
        }
        for (String line : System.getProperty("phone.extras", "").split("\n")) {
            if (!line.contains("=")) {
                continue;
            }
            String[] kv = line.split("=", 2);
            if (kv[1].equals("true") || kv[1].equals("false")) {
                intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
            } else if (kv[1].matches("-?\\d{1,9}")) {
                intent.putExtra(kv[0], Integer.parseInt(kv[1]));
            } else {
                intent.putExtra(kv[0], kv[1]);
            }
        }
        return intent;
    }

    private static Class<?> load(String name) throws ClassNotFoundException {
        return Class.forName(name, true, PhoneRun.class.getClassLoader());
    }

    private static void out(String s) {
        System.out.println("[phone] " + s);
    }
}
