/*
 * Holds one shared class logger and has no other members.
 */
package unnamed;

/** The logger of the main screen's WebView bridge. */
public final class WebViewLogs {
    public static final ClassLogger logger = new ClassLogger(WebViewLogs.class);

    private WebViewLogs() {
    }
}
