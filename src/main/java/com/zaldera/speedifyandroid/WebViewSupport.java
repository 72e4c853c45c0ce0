/*
 * Reports whether a WebView provider exists, so a caller can choose between InternalWebView and an
 * ACTION_VIEW intent.
 */
package com.zaldera.speedifyandroid;

import android.content.Context;

import androidx.webkit.WebViewCompat;

/**
 * Whether links can open in the app's own WebView ({@link InternalWebView}); callers fall back to
 * ACTION_VIEW otherwise.
 */
public final class WebViewSupport {
    private WebViewSupport() {
    }

    /** True when the device has a WebView provider installed. */
    public static boolean canUseInternalWebView(Context context) {
        return WebViewCompat.getCurrentWebViewPackage(context) != null;
    }
}
