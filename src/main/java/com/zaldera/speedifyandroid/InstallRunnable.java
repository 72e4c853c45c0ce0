/*
 * Wraps ZalderaMain.installCert in a Runnable so it can run on a worker thread; the activity is
 * held until run returns.
 */
package com.zaldera.speedifyandroid;

/**
 * Runs ZalderaMain's certificate install off the main thread; installCert reports back to the
 * activity's InstallHandler when it is done.
 */
public final class InstallRunnable implements Runnable {
    private final ZalderaMain main;

    public InstallRunnable(ZalderaMain main) {
        this.main = main;
    }

    @Override
    public final void run() {
        main.installCert();
    }
}
