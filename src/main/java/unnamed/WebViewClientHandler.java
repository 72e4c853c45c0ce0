/*
 * Serves two activities with one WebViewClient, chosen by mode. In mode 1 navigation to the one
 * custom scheme checked below is handed to another activity, and other URLs load normally. In mode
 * 0 main-frame load errors reload the page a few times before the captive portal activity closes.
 * In both modes a lost render process closes the owning activity.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaldera.speedifyandroid.CaptivePortalUI;
import com.zaldera.speedifyandroid.InternalWebView;

public final class WebViewClientHandler extends WebViewClient {
    // 0: client of CaptivePortalUI, 1: client of InternalWebView
    public final int mode;
    public final Activity activity;

    public WebViewClientHandler(Activity activity, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (mode) {
            case 1:
                boolean handled;
                if (url == null) {
                    handled = false;
                } else {
                    Uri uri = Uri.parse(url);
                    handled = this.handleZalderaUri(uri);
                }
                return handled;
            default:
                return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch (mode) {
            case 1:
                // A null request is not intercepted, so the web view loads it itself.
                return request != null ? this.handleZalderaUri(request.getUrl()) : false;
            default:
                return super.shouldOverrideUrlLoading(view, request);
        }
    }

    /**
     * Casts the activity to InternalWebView, so it suits only mode 1. A matching URI opens as a
     * VIEW intent in a new task and returns true; any other URI, a null one or a failed launch
     * returns false.
     */
    public boolean handleZalderaUri(Uri uri) {
        try {
            if ("zaldera".equals(uri != null ? uri.getScheme() : "")) {
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ((InternalWebView) this.activity).startActivity(intent);
                return true;
            }
        } catch (ActivityNotFoundException e) {
            InternalWebView.log.errorWithException("failed to handle url", e);
        }

        return false;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        switch (mode) {
            case 0:
                // Errors for sub-resources are ignored; only a failed main page counts.
                if (request != null && request.isForMainFrame()) {
                    CaptivePortalUI portal = (CaptivePortalUI) this.activity;
                    int retries = portal.retries;
                    // The counter lives on the activity, so with retries at 0, 1 and 2 the page
                    // reloads, and at 3 the activity finishes: at most three reloads per portal
                    // activity.
                    if (retries < 3) {
                        retries++;
                        portal.retries = retries;
                        view.reload();
                    } else {
                        portal.finish();
                    }
                }
                return;
            default:
                super.onReceivedError(view, request, error);
                return;
        }
    }

    @Override
    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        switch (mode) {
            case 0:
                CaptivePortalUI.log.error("captive portal render process gone (didCrash=" + detail.didCrash() + "), closing");
                ((CaptivePortalUI) this.activity).finish();
                // Returning true tells WebView the loss was handled, so the app process is not
                // killed; the view is not reused because the activity finishes.
                return true;
            default:
                InternalWebView.log.error("internal webview render process gone (didCrash=" + detail.didCrash() + "), closing");
                ((InternalWebView) this.activity).finish();
                return true;
        }
    }
}
