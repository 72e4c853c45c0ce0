/*
 * Collects every evaluated script in a shared static list, then defers to ShadowWebView.
 */
package standin;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The phone's WebView as far as the page's inbox goes: Robolectric's, which runs no script, keeping every
 * script native evaluates (ShadowWebView keeps the last one only): what the page would receive through
 * window.__nativeDispatch.
 */
@Implements(WebView.class)
public class PageWebView extends ShadowWebView {
    public static final List<String> scripts = new ArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        synchronized (scripts) {
            scripts.add(script);
        }
        super.evaluateJavascript(script, callback);
    }
}
