/*
 * Caches one androidx.webkit provider adapter per WebView and exposes the lookup of the current
 * WebView package.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import androidx.webkit.WebViewCompat;
import androidx.webkit.internal.WebViewGlueCommunicator;
import androidx.webkit.internal.WebViewProviderAdapter;

import java.util.WeakHashMap;

/** androidx.webkit's per-WebView provider adapter, kept per WebView, and the WebView package. */
public final class WebViewCompatHolder {
    /**
     * Weak keys let an entry go once its WebView is no longer reachable. WeakHashMap is not
     * synchronized, so all access goes through the lock in getCompat.
     */
    public static final WeakHashMap<WebView, WebViewCompatHolder> cache = new WeakHashMap<>();
    public final WebViewProviderAdapter delegate;

    private WebViewCompatHolder(WebViewProviderAdapter delegate) {
        this.delegate = delegate;
    }

    public static WebViewCompatHolder getCompat(WebView webView) {
        // Lookup and insert happen under one lock, so two threads asking for the same WebView get
        // the same holder, and the adapter is created only once.
        synchronized (cache) {
            WebViewCompatHolder holder = cache.get(webView);
            if (holder == null) {
                holder = new WebViewCompatHolder(new WebViewProviderAdapter(WebViewGlueCommunicator.getFactory().createWebView(webView)));
                cache.put(webView, holder);
            }
            return holder;
        }
    }

    public static PackageInfo getWebViewPackage(Context context) {
        return WebViewCompat.getCurrentWebViewPackage(context);
    }
}
