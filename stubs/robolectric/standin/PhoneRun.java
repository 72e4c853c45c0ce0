/*
 * Drives one scripted app session under Robolectric from the phone.* system properties: it sets up
 * the startup provider and the home-screen widget, then starts the named service, broadcast or
 * activity, resolving an intent or the launcher activity when none is named. It then replays
 * engine reports, news traffic, client commands and a notification tap. Each step ends in
 * followApp, which runs the main looper, prints the scripts the app newly evaluated in the page
 * and any new dialogs, and starts the activities and services the app requested, so one start can
 * lead to further starts. The page's bridge is fed only once per run, guarded by pagePlayed.
 * report prints the screens still open, notifications, alarms, the widget, engine traffic both
 * ways and the logs.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.VpnService;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVpnService;

/** The phone's one run, on Robolectric; what to start comes from the system properties Phone sets. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class PhoneRun {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Activity> shown = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Set<Dialog> dialogs = new HashSet<>();
    private boolean inVpnServiceProcess;
    private boolean pagePlayed;
    private int scriptsShown;
    private int widget;

    /** The phone's keystore is there before the Application's first task stores a secret. */
    @BeforeClass
    public static void keystore() {
        AndroidKeyStore.install();
    }

    @Test
    public void run() throws Exception {
        // the manifest opts in to back callbacks (enableOnBackInvokedCallback), which Robolectric does not read
        ShadowApplication.setEnableOnBackInvokedCallback(true);
        // the phone's Play Store, which answers unpaid
        PlayStore.install(app);
        // the phone creates the app's providers as the process starts: androidx.startup's starts WorkManager
        Robolectric.setupContentProvider(load("androidx.startup.InitializationProvider").asSubclass(android.content.ContentProvider.class),
                app.getPackageName() + ".androidx-startup");
        out("application " + app.getClass().getName() + " (" + app.getPackageName() + ") created");
        // the app's widget is on the user's home screen
        widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(load("com.zaldera.speedifyandroid.ZalderaWidget").asSubclass(AppWidgetProvider.class),
                app.getResources().getIdentifier("zaldera_widget", "layout", app.getPackageName()));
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
            services.put(service, Robolectric.buildService(load(service).asSubclass(Service.class), intent).create().startCommand(0, 1));
        } else if (broadcast != null) {
            intent.setAction(broadcast);
            String component = System.getProperty("phone.component");
            if (component != null) {
                intent.setComponent(new ComponentName(app, component));
            }
            out("send broadcast " + broadcast);
            app.sendBroadcast(intent);
        } else {
            if (activity == null && intent.getAction() != null) {
                // an intent from outside: Android resolves it to the activity that declares it
                android.content.pm.ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
                if (target == null) {
                    out("no activity declares " + intent);
                    return;
                }
                activity = target.activityInfo.name;
            } else if (activity == null) {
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
            Object client = client();
            out("VPN permission granted: the client restarts the service");
            client.getClass().getMethod("restart").invoke(client);
            awaitChannel();
        }
        startRequestedServices();
        for (String line : System.getProperty("phone.engine", "").split("\n")) {
            if (line.contains("=")) {
                awaitChannel();
                String[] kv = line.split("=", 2);
                out("engine stand-in sends " + kv[0] + " " + kv[1]);
                Engine.get().emit(kv[0], kv[1]);
            }
        }
        followApp();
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
        for (String line : System.getProperty("phone.command", "").split("\n")) {
            if (line.contains("=")) {
                String[] kv = line.split("=", 2);
                sendThroughClient(kv[0], kv[1]);
            }
        }
        followApp();
        String tap = System.getProperty("phone.tap");
        if (tap != null) {
            tapNotificationAction(tap);
        }
        report();
        if (news != null) {
            news.stop();
        }
    }

    private void startActivity(String name, Intent intent) throws Exception {
        intent.setComponent(new ComponentName(app, name));
        out("start activity " + name);
        // the screen in front has the window focus
        ActivityController<? extends Activity> c = Robolectric.buildActivity(load(name).asSubclass(Activity.class), intent).setup().windowFocusChanged(true);
        shown.add(c.get());
        settle();
        screen(c.get());
        ShadowActivity.IntentForResult asked = shadowOf(c.get()).getNextStartedActivityForResult();
        if (asked != null) {
            Intent consent = VpnService.prepare(app);
            boolean vpnConsent = consent != null && consent.filterEquals(asked.intent);
            out("-> asks " + (vpnConsent ? "the system's VPN consent screen" : "another activity") + " for a result: " + asked.intent);
            if (vpnConsent && "refused".equals(System.getProperty("phone.vpn"))) {
                out("the user refuses the VPN");
                shadowOf(c.get()).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
                settle();
            }
            ShadowActivity.IntentSenderRequest sent = shadowOf(c.get()).getLastIntentSenderRequest();
            if (!vpnConsent && sent != null) {
                // another app's screen, such as the store's review screen, opened through a PendingIntent
                out("the user closes " + shadowOf(app).getNextStartedActivity().getComponent().flattenToShortString());
                shadowOf(c.get()).callOnActivityResult(sent.requestCode, Activity.RESULT_CANCELED, null);
                settle();
            }
        }
        playPage(c.get().getWindow().getDecorView());
        startNextActivity();
    }

    /** The activities the app started: an in-app one is started and shown, another app's is printed. */
    private void startNextActivity() throws Exception {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                out("-> next activity " + next.getComponent().getClassName());
                startActivity(next.getComponent().getClassName(), next);
            } else {
                out("-> activity of another app: " + next + " " + next.getExtras());
            }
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
        // the main process's client, once its Application's task has built it
        base.getMethod("destroyInternal").invoke(client());
        for (int i = 0; i < 50 && Engine.get().isEventThreadRunning(); i++) {
            Thread.sleep(20);
        }
        base.getField("instance").set(null, null);
        base.getField("vpnServiceProcess").set(null, Boolean.TRUE);
        inVpnServiceProcess = true;
        client();
        settle();
    }

    /**
     * The page's script, which Robolectric's WebView does not run: on load it asks for the permission list,
     * then the user's taps post the --page messages and the --key keys are pressed. After each, what native
     * posted back to the page and the activities, dialogs and services the app started.
     */
    private void playPage(View v) throws Exception {
        if (v instanceof WebView) {
            Object bridge = shadowOf((WebView) v).getJavascriptInterface("zaldera");
            if (bridge != null && !pagePlayed) {
                pagePlayed = true;
                String messages = "{\"cmd\":\"getPermissionList\",\"data\":{}}\n" + System.getProperty("phone.page", "");
                for (String message : messages.split("\n")) {
                    if (!message.isEmpty()) {
                        out("page -> app: " + message);
                        bridge.getClass().getMethod("postMessage", String.class).invoke(bridge, message);
                        followApp();
                    }
                }
                for (String key : System.getProperty("phone.key", "").split("\n")) {
                    if (!key.isEmpty()) {
                        out("key " + key);
                        long now = SystemClock.uptimeMillis();
                        int code = KeyEvent.keyCodeFromString("KEYCODE_" + key.toUpperCase(java.util.Locale.ROOT));
                        v.getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
                        v.getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
                        followApp();
                    }
                }
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                playPage(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** What the app did: what it posted to the page, the dialogs it shows, the activities and services it started. */
    private void followApp() throws Exception {
        settle();
        synchronized (PageWebView.scripts) {
            for (; scriptsShown < PageWebView.scripts.size(); scriptsShown++) {
                out("app -> page: " + PageWebView.scripts.get(scriptsShown));
            }
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (dialogs.add(d)) {
                out("-> dialog:");
                dump(d.getWindow().getDecorView());
            }
        }
        startNextActivity();
        startRequestedServices();
    }

    /** The process's client, once the Application's task has built it (EngineRegistry waits under its lock). */
    private Object client() throws Exception {
        return load("unnamed.EngineRegistry").getMethod("getClient", Context.class).invoke(null, app);
    }

    /** Until the client's channel to the engine is up, the engine's reports reach nobody. */
    private void awaitChannel() throws Exception {
        Object client = client();
        Object channel = client.getClass().getField("websocket").get(client);
        for (int i = 0; i < 250 && !Engine.get().isEventThreadRunning(channel); i++) {
            Thread.sleep(20);
        }
    }

    /** Sends a command the way the app does: through its client's sendMessage(payload, command). */
    private void sendThroughClient(String tag, String json) throws Exception {
        Object client = client();
        Method send = client.getClass().getMethod("sendMessage", Object.class, String.class);
        out("app sends " + tag + " " + json);
        send.invoke(client, json.isEmpty() ? null : new JSONObject(json), tag);
    }

    /**
     * Unlike a device, where the main looper runs by itself, work queued on the main thread here
     * runs only when idle() is called; twenty rounds with 50 ms sleeps give other threads about a
     * second to post more work before the last idle.
     */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user taps the button of that title on a notification the app posted. */
    private void tapNotificationAction(String title) throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            for (Notification.Action action : actions(n)) {
                if (title.contentEquals(action.title)) {
                    out("tap notification button " + title);
                    action.actionIntent.send();
                    followApp();
                    return;
                }
            }
        }
        out("no notification button " + title);
    }

    private static Notification.Action[] actions(Notification n) {
        return n.actions == null ? new Notification.Action[0] : n.actions;
    }

    private void report() {
        for (Activity a : shown) {
            if (!a.isFinishing() && !a.isDestroyed()) {
                screen(a);
            }
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            StringBuilder buttons = new StringBuilder();
            for (Notification.Action action : actions(n)) {
                buttons.append(" [").append(action.title).append(']');
            }
            out("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT) + " (channel " + n.getChannelId() + ")" + buttons);
        }
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            out("alarm at " + new java.util.Date(alarm.getTriggerAtMs()) + ": " + (alarm.operation == null ? alarm.getTag()
                    : shadowOf(alarm.operation).getSavedIntent()));
        }
        out("widget on the home screen:");
        dump(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget));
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
        for (String line : System.getProperty("phone.extra", "").split("\n")) {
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
