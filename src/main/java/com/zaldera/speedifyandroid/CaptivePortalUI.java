/*
 * Full-screen WebView for signing in to a captive portal. onCreate inflates the page, registers a
 * receiver that closes the screen, sets up JavaScript, a JS bridge and caching, tells the client
 * to enable captive-portal login mode for the intent's "network", and loads the intent's "url".
 * onDestroy undoes this: it unregisters the receiver, disables login mode, asks the client to
 * recheck captive networks, and broadcasts any closeMessage as "post-ui-message". Any setup
 * failure calls finish(), so onDestroy's cleanup still runs.
 */
package com.zaldera.speedifyandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.InflateException;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.HashMap;

import org.json.JSONObject;

import unnamed.WebViewClientHandler;
import unnamed.NightModeHelper;
import unnamed.PortalJsInterface;
import unnamed.EngineRegistry;
import unnamed.BroadcastUtil;
import unnamed.ClassLogger;
import com.zaldera.speedifysdk.IntentReceiver;

public final class CaptivePortalUI extends Activity {
    public static final ClassLogger log = new ClassLogger(CaptivePortalUI.class);
    /**
     * Reset to false in onDestroy.
     */
    public static boolean active = false;
    /**
     * JSON text from the "onCloseMessage" extra. It is broadcast on destroy only when non-null and
     * non-empty.
     */
    public String closeMessage = "";
    /**
     * Reset to 0 each time the activity resumes.
     */
    public int retries;
    /** Closes the login screen when the client no longer sees a captive portal (zaldera_captiveportal_close). */
    public final IntentReceiver closeReceiver = new IntentReceiver() {
        @Override
        public void onIntentReceived(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.debug("setting content view");
        try {
            // Inflating the WebView layout can throw InflateException. The method returns before
            // any receiver is registered or view looked up.
            setContentView(R.layout.activity_captiveportal);
        } catch (InflateException e) {
            log.errorWithException("Webview app currently updating, closing", e);
            finish();
            return;
        }
        // Registered only after inflation succeeds, then unregistered in onDestroy.
        BroadcastUtil.registerReceiver(this.closeReceiver, new IntentFilter("zaldera_captiveportal_close"));
        NightModeHelper.scheduleActivityTask(this);
        var wv = (WebView) findViewById(R.id.webview);
        log.debug("setting webview properties");
        try {
            wv.getSettings().setJavaScriptEnabled(true);
            wv.getSettings().setDomStorageEnabled(true);
            wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            wv.setWebChromeClient(new WebChromeClient());
            wv.setWebViewClient(new WebViewClientHandler(this, 0));
            // Exposes PortalJsInterface to page scripts under the name "JSInterface". This needs
            // JavaScript enabled, which the lines above do.
            wv.addJavascriptInterface(new PortalJsInterface(this), "JSInterface");
        } catch (Exception e) {
            log.errorWithException("CaptivePortalUI app failed to initialize, closing", e);
            finish();
            return;
        }
        var network = getIntent().getStringExtra("network");
        // Without a "network" extra, login mode is not enabled, but the URL still loads.
        if (network != null) {
            var client = EngineRegistry.getClient(getApplicationContext());
            if (client != null) {
                log.debug("enabling captive portal mode on " + network);
                try {
                    var json = new JSONObject();
                    json.put("network", network);
                    json.put("enable", true);
                    client.sendMessage(json, "set_cplogin_enable");
                } catch (Exception ignored) {
                }
            }
        }

        if (getIntent().hasExtra("onCloseMessage")) {
            this.closeMessage = getIntent().getStringExtra("onCloseMessage");
        }

        // Checked after login mode is enabled, so a missing URL still leads to onDestroy turning
        // the mode off again.
        if (!getIntent().hasExtra("url")) {
            log.error("no url, closing");
            finish();
            return;
        }
        var url = getIntent().getStringExtra("url");

        try {
            log.debug("loading url " + url);
            var headers = new HashMap<String, String>();
            headers.put("pragma", "no-cache");
            wv.loadUrl(url, headers);
        } catch (Exception e) {
            log.errorWithException("Webview failed to navigate, closing", e);
            finish();
        }
    }

    @Override
    public final void onDestroy() {
        active = false;
        BroadcastUtil.unregisterReceiver(this.closeReceiver);
        var client = EngineRegistry.getClient(getApplicationContext());
        if (client != null) {
            log.debug("ending captive portal mode");
            try {
                var json = new JSONObject();
                // Disabling sends an empty network name rather than the one enabled in onCreate.
                json.put("network", "");
                json.put("enable", false);
                client.sendMessage(json, "set_cplogin_enable");
            } catch (Exception ignored) {
            }
            try {
                // Sent right after disabling login mode, so the client looks at captive networks
                // again after the portal screen closes.
                client.sendMessage(null, "check_captive_networks");
            } catch (Exception ignored) {
            }
        }
        if (this.closeMessage != null && !"".equals(this.closeMessage)) {
            Intent intent = new Intent("post-ui-message");
            intent.putExtra("json", this.closeMessage);
            BroadcastUtil.send(getApplicationContext(), intent);
        }
        // super.onDestroy() runs last, after all the client messages and broadcasts are sent.
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        try {
            super.onResume();
            NightModeHelper.scheduleActivityTask(this);
            this.retries = 0;
        } catch (Exception e) {
            log.errorWithException("error setting theme", e);
        }
    }
}
