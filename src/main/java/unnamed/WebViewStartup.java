/*
 * Singleton wrapper over the asynchronous WebView start-up in androidx.webkit. Both methods build
 * a start-up config from the caller's executor and act only in onSuccess. startUp passes
 * UiTaskRunnable kind 3, which carries the result, to the activity's runOnUiThread. startUpAsync
 * posts the caller's runnable to a Handler on the main looper.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewStartUpConfig;
import androidx.webkit.WebViewStartUpResult;

import com.zaldera.speedifyandroid.ZalderaUI;

/**
 * Starts WebView off the UI thread with androidx.webkit, background work on the given executor.
 * startUp hands the start-up result to the main screen's page set-up; startUpAsync runs done (the
 * main screen's task) on the main thread.
 */
public final class WebViewStartup {
    public static final WebViewStartup INSTANCE = new WebViewStartup();

    private WebViewStartup() {
    }

    public final void startUp(ExecutorWrapper config, final ZalderaUI ui) {
        WebViewCompat.startUpWebView(ui.getApplicationContext(), new WebViewStartUpConfig.Builder(config).build(),
                new WebViewCompat.WebViewStartUpCallback() {
                    @Override
                    public void onSuccess(WebViewStartUpResult result) {
                        // runOnUiThread runs the task at once when the call is already on the UI
                        // thread, and otherwise posts it.
                        ui.runOnUiThread(new UiTaskRunnable(ui, 3, result));
                    }
                });
    }

    public final void startUpAsync(ExecutorWrapper config, final UiTaskRunnable done) {
        WebViewCompat.startUpWebView(done.ui.getApplicationContext(), new WebViewStartUpConfig.Builder(config).build(),
                new WebViewCompat.WebViewStartUpCallback() {
                    @Override
                    public void onSuccess(WebViewStartUpResult result) {
                        // Handler.post always queues, even on the main thread, so done always runs
                        // later and never inside this callback.
                        new Handler(Looper.getMainLooper()).post(done);
                    }
                });
    }
}
