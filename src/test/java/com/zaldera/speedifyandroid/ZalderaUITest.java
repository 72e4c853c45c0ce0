package com.zaldera.speedifyandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import unnamed.WebMessageSource;

/**
 * The main screen: its page from the app's assets and the bridge the page talks through. The WebView
 * runs no script here, so the test posts {cmd, data} as the page would and reads what native sends back.
 */
@Config(shadows = PageWebView.class)
public class ZalderaUITest extends AppTest {
    static final String PAGE = "https://appassets.androidplatform.net/assets/index.html";

    ActivityController<ZalderaUI> controller;

    @After
    public void closeScreen() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        PageWebView.scripts.clear();
    }

    ZalderaUI open(Intent intent) {
        controller = Robolectric.buildActivity(ZalderaUI.class, intent).setup();
        ZalderaUI ui = controller.get();
        await("the page to load", () -> webView(ui) != null && shadowOf(webView(ui)).getLastLoadedUrl() != null);
        return ui;
    }

    static WebView webView(ZalderaUI ui) {
        return ui.webView == null ? null : (WebView) ui.webView.get();
    }

    /** What the page does: window.zaldera.postMessage(JSON.stringify({cmd, data})). */
    static void post(ZalderaUI ui, String cmd, JSONObject data) throws Exception {
        WebMessageSource zaldera = (WebMessageSource) shadowOf(webView(ui)).getJavascriptInterface("zaldera");
        zaldera.postMessage(new JSONObject().put("cmd", cmd).put("data", data).toString());
    }

    /** The messages native sent the page so far, of the given type. */
    static List<JSONObject> received(String type) {
        List<JSONObject> out = new ArrayList<>();
        synchronized (PageWebView.scripts) {
            for (String s : PageWebView.scripts) {
                String prefix = "window.__nativeDispatch(";
                if (s.startsWith(prefix)) {
                    try {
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
        WebResourceResponse page = ui.assetLoader.shouldInterceptRequest(Uri.parse(PAGE));
        assertNotNull("the page is served from the assets", page);
        String html = read(page.getData());
        assertTrue(html, html.contains("zaldera.postMessage") && html.contains("__nativeDispatch"));
    }

    @Test
    public void permissionListRequestGetsTheList() throws Exception {
        ZalderaUI ui = open(new Intent(app, ZalderaUI.class));
        post(ui, "getPermissionList", new JSONObject());
        await("setPermissionList", () -> !received("setPermissionList").isEmpty());
        JSONObject list = received("setPermissionList").get(0).getJSONObject("permissionObject");
        assertEquals(false, list.getJSONArray("permissions").getJSONObject(0).getBoolean("enabled"));
        // messages queued before the page spoke are delivered once it does
        assertEquals(1, received("onShow").size());
    }

    @Test
    public void deepLinkReachesThePage() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zaldera://connect?server=auto"), app, ZalderaUI.class);
        ZalderaUI ui = open(link);
        post(ui, "logInfo", new JSONObject().put("entry", "page up"));
        await("handleDeepLink", () -> !received("handleDeepLink").isEmpty());
        JSONObject m = received("handleDeepLink").get(0);
        assertEquals("zaldera://connect?server=auto", m.getString("url"));
        assertTrue(m.getBoolean("isNative"));
    }

    static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
