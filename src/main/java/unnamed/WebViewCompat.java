/*
 * Registers the listener in one of two ways, chosen by a run-time feature check; either way the
 * page reaches it under the same name.
 */
package unnamed;

import android.webkit.WebView;

import androidx.webkit.WebViewFeature;

import java.util.Set;

/**
 * Adds the page's message listener under the JS object name "zaldera": through androidx.webkit's
 * WebMessageListener where the WebView supports it, else as a JavaScript interface of that name.
 */
public final class WebViewCompat {
    public static final String LISTENER_NAME = "zaldera";

    private WebViewCompat() {
    }

    public static void addWebMessageListener(WebView webView, Set<String> allowedOrigins, ZalderaActions listener) {
        // The feature check depends on the installed WebView, not on the app's API level, so the
        // chosen path can differ between devices.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
            androidx.webkit.WebViewCompat.addWebMessageListener(webView, LISTENER_NAME, allowedOrigins, listener);
        } else {
            webView.addJavascriptInterface(new WebMessageSource(webView, listener), LISTENER_NAME);
        }
    }
}
