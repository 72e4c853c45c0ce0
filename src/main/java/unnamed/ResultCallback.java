/*
 * Serves unrelated roles, and which fields are set depends on the constructor used. Only the
 * context constructor can serve assets, and only the address constructor fills first.
 */
package unnamed;

import android.content.Context;
import android.webkit.WebResourceResponse;

import androidx.webkit.WebViewAssetLoader;

/**
 * One holder in several roles: the handler that serves the web page's files from the app's
 * assets (made on the activity); the bits of an address, most significant first (made on its
 * bytes, in first); a Pair and Share peer (kind 9, its connection as client in clientConnection);
 * and a holder of one value of the given kind (target, delegate).
 */
public final class ResultCallback implements WebViewAssetLoader.PathHandler {
    public final int kind;

    public Object first;
    public Object target;
    public Object delegate;
    public NetworkPeer clientConnection;

    private final WebViewAssetLoader.AssetsPathHandler assets;

    public ResultCallback(Context context) {
        this.kind = 0;
        this.target = context;
        // Resolves request paths inside the app's assets folder.
        this.assets = new WebViewAssetLoader.AssetsPathHandler(context);
    }

    public ResultCallback(byte[] address) {
        this.kind = 0;
        this.assets = null;
        boolean[] bits = new boolean[address.length * 8];
        for (int i = 0; i < bits.length; i++) {
            // Bit i comes from byte i/8, masked from the high bit down; a first byte of 0xC0 gives
            // true, true, then six false.
            bits[i] = (address[i / 8] & (0x80 >> (i % 8))) != 0;
        }
        this.first = bits;
    }

    public ResultCallback(int kind) {
        this.kind = kind;
        this.assets = null;
    }

    public ResultCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.delegate = target;
        this.assets = null;
    }

    /** The asset at path, or null (not served) when this holder serves no assets. */
    @Override
    public WebResourceResponse handle(String path) {
        // Returning null tells the WebView asset loader that this handler has no response for the
        // path.
        return assets != null ? assets.handle(path) : null;
    }
}
