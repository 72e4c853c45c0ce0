/*
 * Every kind except 2 asks for the permission at once. Kind 2 asks only when
 * ui.localNetworkPermissionPending is set.
 */
package unnamed;

import com.zaldera.speedifyandroid.ZalderaUI;

/**
 * Runs on the main screen's UI thread. Kind 1: asks for the local network permission (refreshUi);
 * kind 2: asks for it if a request waited for the Pair and Share text to be seen.
 */
public final class MainUiTask implements Runnable {
    public final ZalderaUI ui;
    public final int kind;

    public MainUiTask(ZalderaUI ui, int kind) {
        this.ui = ui;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2:
                if (!ui.localNetworkPermissionPending) {
                    return;
                }
                // Cleared before asking, so a second kind-2 run for the same request does nothing.
                ui.localNetworkPermissionPending = false;
                ui.requestLocalNetworkPermission();
                return;
            default:
                ui.requestLocalNetworkPermission();
                return;
        }
    }
}
