/*
 * Calls requestLocalNetworkPermission on ui whatever its kind, on whichever thread runs it.
 */
package unnamed;

import com.zaldera.speedifyandroid.ZalderaUI;

/** Asks for the local-network permission from the main screen (the page's trigger). */
public final class LocalNetworkTask implements Runnable {
    public final ZalderaUI ui;
    public final int kind;

    public LocalNetworkTask(ZalderaUI ui, int kind) {
        this.ui = ui;
        this.kind = kind;
    }

    @Override
    public final void run() {
        this.ui.requestLocalNetworkPermission();
    }
}
