/*
 * Routes API 33+ back gestures to the main screen's handleBackButton.
 */
package unnamed;

import android.window.OnBackInvokedCallback;

import com.zaldera.speedifyandroid.ZalderaUI;

/** Back on API 33+: handled by the main screen like onBackPressed below 33. */
public final class BackInvokedHandler implements OnBackInvokedCallback {
    public final ZalderaUI ui;

    public BackInvokedHandler(ZalderaUI ui) {
        this.ui = ui;
    }

    @Override
    public final void onBackInvoked() {
        // Runs on each back invocation while this callback is registered.
        this.ui.handleBackButton();
    }
}
