/*
 * handleMessage forwards each message unchanged through the proxy given at construction; the proxy
 * is final, so one instance always posts to the same page.
 */
package unnamed;

import androidx.webkit.JavaScriptReplyProxy;

/** The page's reply proxy, saved on its first message; page messages are posted through it. */
public final class StartupPermissions extends PermissionChecker {
    public final JavaScriptReplyProxy replyProxy;

    public StartupPermissions(JavaScriptReplyProxy replyProxy) {
        this.replyProxy = replyProxy;
    }

    @Override
    public final void handleMessage(String message) {
        this.replyProxy.postMessage(message);
    }
}
