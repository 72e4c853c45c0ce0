/*
 * Runs one of four main-screen actions, chosen by kind in run(). Any kind above 2 falls to the
 * WebView start-up branch, which re-posts itself to the UI thread when needed, so initWebView
 * always runs on the main looper.
 */
package unnamed;

import android.os.Looper;

import com.zaldera.speedifyandroid.ZalderaUI;

import org.json.JSONObject;

/**
 * A task of the main screen, by kind: 0 sends the page the platform flags, 1 sends it the stored
 * news events, 2 does the native back action the page left unhandled, 3 builds the WebView page
 * on the UI thread once WebView has started (result is the start-up result, or null).
 */
public final class UiTaskRunnable implements Runnable {
    public final ZalderaUI ui;
    public final int kind;
    public final Object result;

    public UiTaskRunnable(ZalderaUI ui, int kind) {
        this(ui, kind, null);
    }

    public UiTaskRunnable(ZalderaUI ui, int kind, Object result) {
        this.ui = ui;
        this.kind = kind;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                try {
                    // Any failure building or posting the message is logged and not thrown, so the
                    // calling thread carries on.
                    JSONObject flags = new JSONObject();
                    flags.put("isAutomotive", AutomotiveDetector.isAutomotive(ui));
                    flags.put("isCarMode", AutomotiveDetector.isCarMode(ui));
                    ui.postToWebView(MessageBuilder.build("setPlatformFlags", flags));
                } catch (Exception e) {
                    ZalderaUI.logger.errorWithException("failed to build setPlatformFlags message", e);
                }
                return;
            case 1:
                ZalderaUI.postNewsEvents(ui);
                return;
            case 2:
                // Passing true moves the task back even when this is not its root activity; the
                // activity stays alive and does not finish.
                ui.moveTaskToBack(true);
                return;
            default:
                // From a background thread the same object, result included, is posted to the UI
                // thread, and that second run takes the initWebView path.
                if (Looper.getMainLooper().isCurrentThread()) {
                    ui.initWebView(this.result);
                } else {
                    ui.runOnUiThread(this);
                }
                return;
        }
    }
}
