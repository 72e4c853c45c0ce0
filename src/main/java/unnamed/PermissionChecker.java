/*
 * Subclasses supply the channel to the page. The static helpers delegate WebView feature checks to
 * androidx.webkit and guard an array copy range.
 */
package unnamed;

import androidx.webkit.WebViewFeature;

import com.zaldera.speedifyandroid.ZalderaUI;

/**
 * The channel the native side posts page messages through (handleMessage), and the WebView
 * checks around it, over androidx.webkit.
 */
public abstract class PermissionChecker {

    /** Posts one message (a JSON string) to the page. */
    public abstract void handleMessage(String message);

    public static boolean isFeatureSupported(String feature) {
        return WebViewFeature.isFeatureSupported(feature);
    }

    /** True when the WebView lets the process choose its UI-thread start-up mode. */
    public static boolean shouldApplyGlobalConfig(ZalderaUI ui) {
        // Start-up features are queried against a context rather than by feature name alone,
        // unlike isFeatureSupported.
        return WebViewFeature.isStartupFeatureSupported(ui, WebViewFeature.STARTUP_FEATURE_SET_UI_THREAD_STARTUP_MODE);
    }

    /** Range check before Arrays.copyOfRange(.., to): to may not pass the array's size. */
    public static void checkRange(int toIndex, int size) {
        // Only the upper bound is checked. A toIndex of 10 on a 10-element array passes, and 11
        // throws.
        if (toIndex > size) {
            throw new IndexOutOfBoundsException("toIndex (" + toIndex + ") is greater than size (" + size + ").");
        }
    }
}
