/*
 * Constant aliases for two async start-up features taken from the internal feature list of
 * androidx.webkit.
 */
package unnamed;

import androidx.webkit.internal.ApiFeature;
import androidx.webkit.internal.WebViewFeatureInternal;

/** The WebView start-up features: start-up reporting where it ran, and plain async start-up. */
public final class WebViewFeatures {
    public static final ApiFeature STARTUP = WebViewFeatureInternal.ASYNC_WEBVIEW_STARTUP_ASYNC_STARTUP_LOCATIONS;
    public static final ApiFeature ASYNC_STARTUP = WebViewFeatureInternal.ASYNC_WEBVIEW_STARTUP;

    private WebViewFeatures() {
    }
}
