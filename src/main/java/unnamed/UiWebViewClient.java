/*
 * Serves page requests through the UI's asset loader, read again on each request so a loader
 * assigned later takes effect.
 */
package unnamed;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaldera.speedifyandroid.ZalderaUI;

/**
 * The main screen's WebView client: the page's own requests (https://host/...) are answered from
 * the app's assets.
 */
public final class UiWebViewClient extends WebViewClient {
    public final ZalderaUI ui;
    public final String host;

    public UiWebViewClient(ZalderaUI ui, String host) {
        this.ui = ui;
        this.host = host;
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        AssetLoader loader;
        // WebView calls this off the UI thread, so the loader is read under the UI object's
        // monitor, and the lock is released before any loading.
        synchronized (this.ui) {
            loader = this.ui.assetLoader;
        }
        if (loader == null) {
            // Returning null lets WebView fetch the URL itself, e.g. before any loader exists.
            return null;
        }
        return loader.shouldInterceptRequest(request.getUrl());
    }
}
