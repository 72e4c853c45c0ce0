package unnamed;

import android.webkit.WebChromeClient;

/** The main screen's chrome client (the WebView's defaults). */
public final class UiWebChromeClient extends WebChromeClient {
}
