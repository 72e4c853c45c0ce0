/*
 * Binds a host and path prefix to the asset handler that answers them.
 */
package unnamed;

import androidx.webkit.WebViewAssetLoader;

/** Serves https://host + path... with handler. */
public final class AssetRequestHandler {
    public final String host;
    public final String path;
    public final WebViewAssetLoader.PathHandler handler;

    public AssetRequestHandler(String host, String path, WebViewAssetLoader.PathHandler handler) {
        this.host = host;
        this.path = path;
        this.handler = handler;
    }
}
