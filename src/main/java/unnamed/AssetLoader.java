/*
 * Builds one WebViewAssetLoader from AssetRequestHandler entries and passes the page's requests to
 * it. Every entry of handlers must be an AssetRequestHandler, or the cast throws
 * ClassCastException.
 */
package unnamed;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import androidx.webkit.WebViewAssetLoader;

import java.util.List;

/** Answers the page's requests from the app's assets, through androidx.webkit's WebViewAssetLoader. */
public final class AssetLoader {
    public final WebViewAssetLoader loader;

    public AssetLoader(List handlers) {
        WebViewAssetLoader.Builder builder = new WebViewAssetLoader.Builder();
        for (Object item : handlers) {
            AssetRequestHandler handler = (AssetRequestHandler) item;
            // The builder keeps a single domain, so with several handlers the last one's host
            // serves every path.
            builder.setDomain(handler.host);
            builder.addPathHandler(handler.path, handler.handler);
        }
        // Built once; the handler list is not read again.
        this.loader = builder.build();
    }

    /** The asset for url, or null when url is not one of the page's. */
    public final WebResourceResponse shouldInterceptRequest(Uri url) {
        return this.loader.shouldInterceptRequest(url);
    }
}
