/*
 * Fallback bridge for a WebView that lacks a message listener. The page calls postMessage, which
 * is moved to the UI thread by posting a JsBridgeTask. Replies that the listener sends through the
 * proxy held in flags are posted back to the WebView as TargetDispatchRunnable kind 15.
 */
package unnamed;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.webkit.JavaScriptReplyProxy;

/**
 * The "zaldera" JavaScript interface used where the WebView has no message listener. Each message
 * the page posts is handed to the listener on the UI thread (JsBridgeTask kind 3); replies go back
 * through window.__nativeDispatch.
 */
public final class WebMessageSource {
    public final WebView webView;
    public final ZalderaActions listener;
    public final StartupPermissions flags;

    public WebMessageSource(final WebView webView, ZalderaActions listener) {
        this.webView = webView;
        this.listener = listener;
        this.flags = new StartupPermissions(new JavaScriptReplyProxy() {
            @Override
            public void postMessage(String message) {
                webView.post(new TargetDispatchRunnable(webView, 15, message));
            }

            @Override
            public void postMessage(byte[] message) {
                // Bytes are decoded as UTF-8 and sent on the String path, so both reply forms
                // reach the page the same way.
                postMessage(new String(message, java.nio.charset.StandardCharsets.UTF_8));
            }
        });
    }

    @JavascriptInterface
    public final void postMessage(String message) {
        // JavaScript interface methods run on a WebView background thread, so the work is posted
        // to the view's UI thread instead of being done here.
        this.webView.post(new JsBridgeTask(this.webView, this, message));
    }
}
