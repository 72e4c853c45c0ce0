/*
 * Drives the ZalderaUI screen under Robolectric with the PageWebView shadow, which records the
 * scripts the app evaluates instead of running them. Each test opens the screen through open() and
 * plays the page's part by calling the "zaldera" JavaScript interface through post(). It then
 * finds native's replies by parsing the recorded window.__nativeDispatch(...) calls in received().
 * Commands the app sends to the engine are read from Engine.get().received(...). Apps started from
 * the screen are checked through the application shadow's started-activity queue and then built as
 * their own controllers. The @After method tears the screen down and clears the recorded scripts,
 * so no test sees another test's messages.
 */
package com.zaldera.speedifyandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import org.robolectric.shadows.ShadowPackageManager;

import standin.Engine;
import standin.PageWebView;
import unnamed.BroadcastUtil;
import unnamed.PortalJsInterface;
import unnamed.WebMessageSource;
import unnamed.ZalderaClientBase;

/**
 * The main screen: its page from the app's assets and the bridge the page talks through. The WebView
 * runs no script here, so the test posts {cmd, data} as the page would and reads what native sends back.
 */
@Config(shadows = PageWebView.class)
public class ZalderaUITest extends AppTest {
    /**
     * The screen is expected to load this page and serve it through its assetLoader. The host is
     * the default domain of androidx WebViewAssetLoader.
     */
    static final String PAGE = "https://appassets.androidplatform.net/assets/index.html";

    /**
     * The controller is kept so that closeScreen can tear the screen down. A test that destroys
     * the screen itself sets this to null, so the screen is not destroyed twice.
     */
    ActivityController<ZalderaUI> controller;

    @After
    public void closeScreen() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // PageWebView.scripts is static and outlives the test, so it is cleared here; otherwise
        // received() would also return replies from earlier tests.
        PageWebView.scripts.clear();
    }

    ZalderaUI open(Intent intent) {
        // the screen in front has the window focus, as on the phone
        controller = Robolectric.buildActivity(ZalderaUI.class, intent).setup().windowFocusChanged(true);
        ZalderaUI ui = controller.get();
        // The test waits for a loaded URL, not only for the WebView, because the back-key and
        // bridge tests need a page that has started loading.
        await("the page to load", () -> webView(ui) != null && shadowOf(webView(ui)).getLastLoadedUrl() != null);
        return ui;
    }

    static WebView webView(ZalderaUI ui) {
        // This returns null while the screen has no webView holder yet, and open() relies on that
        // while it polls.
        return ui.webView == null ? null : (WebView) ui.webView.get();
    }

    /** What the page does: window.zaldera.postMessage(JSON.stringify({cmd, data})). */
    static void post(ZalderaUI ui, String cmd, JSONObject data) throws Exception {
        // This is the object the screen registered under the name the page reaches as
        // window.zaldera. Calling its postMessage with the same JSON text is exactly what the page
        // would do.
        WebMessageSource zaldera = (WebMessageSource) shadowOf(webView(ui)).getJavascriptInterface("zaldera");
        zaldera.postMessage(new JSONObject().put("cmd", cmd).put("data", data).toString());
    }

    /** The messages native sent the page so far, of the given type. */
    static List<JSONObject> received(String type) {
        List<JSONObject> out = new ArrayList<>();
        // The list is locked while it is read, since the app may add scripts from another thread
        // while the test polls.
        synchronized (PageWebView.scripts) {
            for (String s : PageWebView.scripts) {
                String prefix = "window.__nativeDispatch(";
                if (s.startsWith(prefix)) {
                    try {
                        // Removing the prefix and the last two characters, the ");", leaves the
                        // object. For example, window.__nativeDispatch({"type":"onShow"}); gives
                        // {"type":"onShow"}. A script that does not parse is skipped.
                        JSONObject m = new JSONObject(s.substring(prefix.length(), s.length() - 2));
                        if (type.equals(m.optString("type"))) {
                            out.add(m);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return out;
    }

    @Test
    public void loadsThePageFromAssetsWithTheEnginePort() throws Exception {
        ZalderaUI ui = open(new Intent(app, ZalderaUI.class));
        assertEquals(PAGE + "#/?wsScheme=ws&wsHost=127.0.0.1&wsPort=9440", shadowOf(webView(ui)).getLastLoadedUrl());
        // shouldInterceptRequest gives null for a URL the loader does not serve, so a non-null
        // response proves that the page's path maps to the assets.
        WebResourceResponse page = ui.assetLoader.shouldInterceptRequest(Uri.parse(PAGE));
        assertNotNull("the page is served from the assets", page);
        String html = read(page.getData());
        // Both names must appear, one for each direction of the bridge: the page posting to
        // native, and native dispatching into the page.
        assertTrue(html, html.contains("zaldera.postMessage") && html.contains("__nativeDispatch"));
    }

    @Test
    public void closingTheScreenRemovesTheBridgeItAdded() {
        ZalderaUI ui = open(new Intent(app, ZalderaUI.class));
        WebView page = webView(ui);
        assertNotNull(shadowOf(page).getJavascriptInterface("zaldera"));
        // Destroying the screen must take the interface off the WebView, so the page cannot call
        // into an activity that is gone. The controller is then set to null so the @After method
        // does not destroy it again.
        controller.pause().stop().destroy();
        controller = null;
        assertEquals(null, shadowOf(page).getJavascriptInterface("zaldera"));
    }

    @Test
    public void permissionListRequestGetsTheList() throws Exception {
        ZalderaUI ui = open(new Intent(app, ZalderaUI.class));
        post(ui, "getPermissionList", new JSONObject());
        await("setPermissionList", () -> !received("setPermissionList").isEmpty());
        JSONObject list = received("setPermissionList").get(0).getJSONObject("permissionObject");
        // No permission is granted in the test, so the first entry must be reported as disabled.
        assertEquals(false, list.getJSONArray("permissions").getJSONObject(0).getBoolean("enabled"));
        // messages queued before the page spoke are delivered once it does
        assertEquals(1, received("onShow").size());
    }

    @Test
    public void aDisconnectNotificationFromThePageIsStoredAsAMessage() throws Exception {
        ZalderaUI ui = open(new Intent(app, ZalderaUI.class));
        post(ui, "showDisconnectNotification", new JSONObject().put("notification", new JSONObject().put("title", "Still there?")
                .put("subtitle", "Tap to connect").put("url", "http://127.0.0.1/offer").put("identifier", "disconnect-1").put("day", 1)));
        // The message is stored asynchronously, so the test polls the mm_message_data key until
        // the title appears.
        await("the stored message", () -> unnamed.EngineRegistry.getString("mm_message_data", "[]").contains("Still there?"));
        org.json.JSONArray stored = new org.json.JSONArray(unnamed.EngineRegistry.getString("mm_message_data", "[]"));
        // The newest message is the last element of the stored array; older entries may already be
        // there. The notification's url and identifier are expected under link_url and
        // content_tag.
        JSONObject message = stored.getJSONObject(stored.length() - 1).getJSONObject("message");
        assertEquals("Tap to connect", message.getString("subtitle"));
        assertEquals("http://127.0.0.1/offer", message.getString("link_url"));
        assertEquals("disconnect-1", message.getString("content_tag"));
    }

    @Test
    public void theBackKeyReachesThePage() throws Exception {
        ZalderaUI ui = open(new Intent(app, ZalderaUI.class));
        // This logInfo post makes the page count as having spoken, so the backButton message that
        // follows is dispatched instead of being held in the queue.
        post(ui, "logInfo", new JSONObject().put("entry", "page up"));
        // the phone's back key, delivered to the focused window
        ViewRootImpl window = ui.getWindow().getDecorView().getViewRootImpl();
        long now = SystemClock.uptimeMillis();
        // A full press, down and then up, goes through the view root. That way the key takes the
        // same route as a hardware key to the focused window, rather than calling onBackPressed
        // directly.
        window.dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        window.dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        await("backButton", () -> !received("backButton").isEmpty());
    }

    @Test
    public void aZalderaLinkFromOutsideReachesThePage() throws Exception {
        // Resolving with the BROWSABLE category checks the manifest filter that a browser link
        // must match to start the screen.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zaldera://connect?server=auto")).addCategory(Intent.CATEGORY_BROWSABLE);
        ActivityInfo target = app.getPackageManager().resolveActivity(link, 0).activityInfo;
        assertEquals(ZalderaUI.class.getName(), target.name);
        assertTrue("another app may start it", target.exported);
        ZalderaUI ui = open(link.setClassName(target.packageName, target.name));
        post(ui, "logInfo", new JSONObject().put("entry", "page up"));
        await("handleDeepLink", () -> !received("handleDeepLink").isEmpty());
        JSONObject m = received("handleDeepLink").get(0);
        assertEquals("zaldera://connect?server=auto", m.getString("url"));
        assertTrue(m.getBoolean("isNative"));
    }

    @Test
    public void appListShowsInstalledAppsAndSendsTheSelectionOnPause() throws Exception {
        // The fake package is installed before the screen opens, so it is already present when the
        // list is queried.
        installApp("org.example.browser", "Browser");
        ZalderaUI ui = open(new Intent(app, ZalderaUI.class));
        // The test waits until the client exists and the engine has received set_app_name before
        // the page asks for the app list.
        await("the client and its channel", () -> ZalderaClientBase.instance != null && !Engine.get().received("set_app_name").isEmpty());
        post(ui, "queryAllApplications", new JSONObject());
        // peekStarted leaves the intent in the queue, so getNextStartedActivity can take it on the
        // next line.
        await("the app list to open", () -> peekStarted(ApplicationSearcher.class) != null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ApplicationSearcher.class.getName(), opened.getComponent().getClassName());

        ActivityController<ApplicationSearcher> list = Robolectric.buildActivity(ApplicationSearcher.class, opened).setup();
        ApplicationSearcher searcher = list.get();
        // Opening the list is expected to ask the engine for the local proxy settings exactly
        // once.
        assertEquals(1, Engine.get().received("request_localproxy_settings").size());
        RecyclerView apps = searcher.findViewById(R.id.appsearch_list);
        // The test also waits for the child count, because a row has to be laid out before its
        // check box can be found and clicked.
        await("the installed apps listed", () -> apps.getAdapter().getItemCount() == 1 && apps.getChildCount() == 1);
        View row = apps.getChildAt(0);
        assertEquals("Browser", ((TextView) row.findViewById(R.id.appsearch_item_title)).getText().toString());
        ((CheckBox) row.findViewById(R.id.appsearch_item_check)).performClick();

        // The selection is sent when the list pauses, not when the box is clicked. After pausing
        // there must be exactly one set_localproxy_applications, naming only the checked package.
        list.pause();
        List<Engine.Message> set = Engine.get().received("set_localproxy_applications");
        assertEquals(1, set.size());
        assertEquals("[\"org.example.browser\"]", set.get(0).json().getJSONArray("applications").toString());
        list.stop().destroy();
    }

    @Test
    public void captivePortalEnablesLoginModeAndOnCloseDisablesItAndTellsThePage() throws Exception {
        ZalderaUI ui = open(new Intent(app, ZalderaUI.class));
        await("the client and its channel", () -> ZalderaClientBase.instance != null && !Engine.get().received("set_app_name").isEmpty());
        post(ui, "captivePortalPopup", new JSONObject().put("url", "http://portal.example/login"));
        await("the portal to open", () -> peekStarted(CaptivePortalUI.class) != null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("http://portal.example/login", opened.getStringExtra("url"));
        // the captive-portal notification opens it for a network
        opened.putExtra("network", "wlan0");

        // Built from the started intent plus the network extra, so the portal sees the URL the
        // page posted.
        ActivityController<CaptivePortalUI> portal = Robolectric.buildActivity(CaptivePortalUI.class, opened).setup();
        WebView login = portal.get().findViewById(R.id.webview);
        assertEquals("http://portal.example/login", shadowOf(login).getLastLoadedUrl());
        // The first set_cplogin_enable turns login mode on for the network named in the extra.
        JSONObject enable = Engine.get().received("set_cplogin_enable").get(0).json();
        assertEquals("wlan0", enable.getString("network"));
        assertTrue(enable.getBoolean("enable"));

        // the portal page's JSInterface.close()
        ((PortalJsInterface) shadowOf(login).getJavascriptInterface("JSInterface")).close();
        // Running the main looper's pending work lets whatever close() posted take effect before
        // the finishing check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(portal.get().isFinishing());
        portal.pause().stop().destroy();
        // The second set_cplogin_enable turns login mode off after destroy, and exactly one
        // check_captive_networks must follow. The page then receives captivePortalClosed.
        JSONObject disable = Engine.get().received("set_cplogin_enable").get(1).json();
        assertEquals(false, disable.getBoolean("enable"));
        assertEquals(1, Engine.get().received("check_captive_networks").size());
        await("captivePortalClosed", () -> !received("captivePortalClosed").isEmpty());
    }

    @Test
    public void captivePortalClosesWhenTheClientSeesNoPortal() throws Exception {
        Intent intent = new Intent(app, CaptivePortalUI.class).putExtra("url", "http://portal.example/login");
        // This screen is opened without a network extra and without ZalderaUI, to show that the
        // broadcast alone closes it.
        ActivityController<CaptivePortalUI> portal = Robolectric.buildActivity(CaptivePortalUI.class, intent).setup();
        BroadcastUtil.send(app, new Intent("zaldera_captiveportal_close"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(portal.get().isFinishing());
        portal.pause().stop().destroy();
    }

    @Test
    public void generateLogsArchivesTheEngineLogsAndOffersThemByMail() throws Exception {
        ZalderaUI ui = open(new Intent(app, ZalderaUI.class));
        File engineLogs = new File(app.getFilesDir(), app.getString(R.string.zaldera_data_path));
        engineLogs.mkdirs();
        // Something is written to the engine's data folder so the archive has a file to include.
        Files.write(new File(engineLogs, "zaldera.log").toPath(), "engine started\n".getBytes(StandardCharsets.UTF_8));

        post(ui, "generateLogs", new JSONObject().put("email", "support@example.com").put("message", "slow"));
        await("loggen_external_setState", () -> !received("loggen_external_setState").isEmpty());
        // A null type accepts any started activity, because the chooser intent names no component
        // class.
        await("the archive offered", () -> peekStarted(null) != null);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri archive = mail.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        // The last path segment of the shared Uri is taken as the archive's file name inside the
        // zaldera_loggen_path folder of the files directory.
        File zipFile = new File(new File(app.getFilesDir(), app.getString(R.string.zaldera_loggen_path)), archive.getLastPathSegment());
        assertTrue(zipFile + " shared as " + archive, zipFile.isFile());
        List<String> names = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new java.io.FileInputStream(zipFile))) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                names.add(e.getName());
            }
        }
        // The test matches on endsWith because the archive entry may carry a folder prefix before
        // the file name.
        assertTrue(names.toString(), names.stream().anyMatch(n -> n.endsWith("zaldera.log")));
    }

    /** The next activity started (of the class, or any), left in place. */
    Intent peekStarted(Class<? extends Activity> type) {
        Intent next = shadowOf(app).peekNextStartedActivity();
        // When a type is given, an intent without a component never matches, because an implicit
        // intent names no class.
        return next != null && (type == null || (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName()))) ? next : null;
    }

    /**
     * Registers the package with a plain label and a MAIN/LAUNCHER activity, so a query for
     * launchable apps finds it, not only a list of installed packages.
     */
    void installApp(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
    }

    static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        // transferTo reads the stream to its end, and the bytes are decoded as UTF-8.
        return out.toString(StandardCharsets.UTF_8);
    }
}
