/*
 * In-app browser activity that shows the URL in the launching intent's data. onCreate inflates the
 * layout and configures the WebView. loadUrlFromIntent then loads the URL from both the first
 * intent and any later one delivered to the same instance. Any failure, or an intent with no data,
 * finishes the activity.
 */
package com.zaldera.speedifyandroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.InflateException;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import unnamed.WebViewClientHandler;
import unnamed.NightModeHelper;
import unnamed.ClassLogger;

public final class InternalWebView extends Activity {
    public static final ClassLogger log = new ClassLogger(InternalWebView.class);

    /**
     * Reads the URL from the intent's data URI, not from an extra. A null value closes the screen
     * instead of leaving it blank.
     */
    public final void loadUrlFromIntent(Intent intent) {
        try {
            var wv = (WebView) findViewById(R.id.webview);
            var url = intent.getDataString();
            if (url == null) {
                finish();
                return;
            }
            wv.loadUrl(url);
        } catch (Exception e) {
            log.errorWithException("Webview failed to navigate, closing", e);
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Inflating a layout that contains a WebView can throw InflateException. The method
            // returns early so no later step touches a missing view.
            setContentView(R.layout.activity_web);
        } catch (InflateException e) {
            log.errorWithException("Webview app currently updating, closing", e);
            finish();
            return;
        }
        NightModeHelper.scheduleActivityTask(this);
        try {
            var wv = (WebView) findViewById(R.id.webview);
            wv.getSettings().setJavaScriptEnabled(true);
            wv.getSettings().setDomStorageEnabled(true);
            wv.setWebChromeClient(new WebChromeClient());
            // Unlike CaptivePortalUI, no JavaScript interface is added and the default cache mode
            // is kept.
            wv.setWebViewClient(new WebViewClientHandler(this, 1));
        } catch (Exception e) {
            log.errorWithException("InternalWebView app failed to initialize, closing", e);
            finish();
            return;
        }
        loadUrlFromIntent(getIntent());
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls return this new intent. The same WebView then
        // moves to the new URL.
        setIntent(intent);
        loadUrlFromIntent(intent);
    }

    @Override
    public final void onResume() {
        try {
            super.onResume();
            NightModeHelper.scheduleActivityTask(this);
        } catch (Exception e) {
            log.errorWithException("error setting theme", e);
        }
    }
}
