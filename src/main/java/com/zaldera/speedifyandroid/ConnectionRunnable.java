/*
 * Blocks the service's connection thread until the daemon's port 9330 is ready, probing every 500
 * ms, and then opens the websocket once; an interrupt ends the thread without connecting.
 */
package com.zaldera.speedifyandroid;

import android.util.Log;

/**
 * Body of the Websocket service's thread: waits until the daemon listens on port 9330, then opens
 * the websocket connection.
 */
public class ConnectionRunnable implements Runnable {
    static final int DAEMON_PORT = 9330;
    static final long RETRY_DELAY_MS = 500;
    private final Websocket websocket;

    public ConnectionRunnable(Websocket websocket) {
        this.websocket = websocket;
    }

    @Override
    public void run() {
        while (!websocket.isPortReady(DAEMON_PORT)) {
            // retryCount counts failed probes: a daemon that is ready on the third probe adds 2,
            // after about 1 s of sleeping.
            websocket.retryCount++;
            Log.d(Websocket.logTag, "Daemon port not ready, retry " + websocket.retryCount);
            try {
                Thread.sleep(RETRY_DELAY_MS);
            } catch (InterruptedException e) {
                // An interrupt is the way to stop the wait; the connection is then never opened.
                return;
            }
        }
        websocket.openConnection();
    }
}
