/*
 * Constant aliases for two androidx.webkit internal features, so callers test support through one
 * shared reference each.
 */
package unnamed;

import androidx.webkit.internal.ApiFeature;
import androidx.webkit.internal.StartupApiFeature;
import androidx.webkit.internal.WebViewFeatureInternal;

/** The androidx.webkit features the main screen checks before using them. */
public final class WebViewFeatureFlags {
    public static final StartupApiFeature startupMode = WebViewFeatureInternal.STARTUP_FEATURE_SET_UI_THREAD_STARTUP_MODE;
    public static final ApiFeature webMessageListener = WebViewFeatureInternal.WEB_MESSAGE_LISTENER;

    private WebViewFeatureFlags() {
    }
}
