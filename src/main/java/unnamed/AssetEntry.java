/*
 * Pairs an asset path with the handler that serves it.
 */
package unnamed;

import androidx.webkit.WebViewAssetLoader;

/** One asset path of the page and the handler that serves it. */
public final class AssetEntry {
    public final String path;
    public final WebViewAssetLoader.PathHandler callback;

    public AssetEntry(String path, WebViewAssetLoader.PathHandler callback) {
        this.path = path;
        this.callback = callback;
    }
}
