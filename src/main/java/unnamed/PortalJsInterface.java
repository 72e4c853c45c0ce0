/*
 * Exposes close to the page's JavaScript. Bridge calls arrive on a background thread, so the
 * finish is posted to the activity's UI thread.
 */
package unnamed;

import android.webkit.JavascriptInterface;

import com.zaldera.speedifyandroid.CaptivePortalUI;

/** "JSInterface" of the captive-portal page: close() ends the login screen. */
public final class PortalJsInterface {
    public final CaptivePortalUI portal;

    public PortalJsInterface(CaptivePortalUI portal) {
        this.portal = portal;
    }

    @JavascriptInterface
    public final void close() {
        this.portal.runOnUiThread(this.portal::finish);
    }
}
