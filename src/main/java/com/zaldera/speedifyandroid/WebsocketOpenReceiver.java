/*
 * Opens ZalderaMain's main UI when the daemon connection comes up, unless the activity is already
 * finishing.
 */
package com.zaldera.speedifyandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives "websocket-open" (the connection to the daemon is up) while ZalderaMain is shown and
 * opens the main UI.
 */
public final class WebsocketOpenReceiver extends BroadcastReceiver {
    private final ZalderaMain main;

    public WebsocketOpenReceiver(ZalderaMain main) {
        this.main = main;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // isFinishing keeps an activity that is being closed from opening the main UI.
        if (!main.isFinishing()) {
            main.openMainUi();
        }
    }
}
