/*
 * Goes on with the launch on the handler's looper once message 1 arrives: services start first,
 * then the main UI opens.
 */
package com.zaldera.speedifyandroid;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives message 1 from ZalderaMain.installCert once the install is complete, and goes on as
 * the launcher does without an install: starts the services and opens the main UI.
 */
public final class InstallHandler extends Handler {
    private final ZalderaMain main;

    public InstallHandler(ZalderaMain main, Looper looper) {
        super(looper);
        this.main = main;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Any other what code is ignored, so only the install's completion message goes on with
        // the launch.
        if (msg.what == 1) {
            main.startServices();
            main.openMainUi();
        }
    }
}
