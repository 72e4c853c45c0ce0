/*
 * Routes two broadcasts to ZalderaVpnService: close-tunnel shuts the tun and then reports it
 * closed, and "zaldera-protect-socket" hands the descriptor from the "fd" extra to protectSocket.
 * Other actions, and intents without an action, are ignored.
 */
package com.zaldera.speedifyandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * ZalderaVpnService's receiver: close-tunnel closes the tun and reports it closed;
 * "zaldera-protect-socket" protects the socket given in "fd".
 */
public class VpnServiceReceiver extends BroadcastReceiver {
    private final ZalderaVpnService service;

    public VpnServiceReceiver(ZalderaVpnService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        if (action.equals(service.getString(R.string.BROADCAST_CLOSE_TUNNEL))) {
            Log.d(ZalderaVpnService.logTag, "Close tunnel received");
            // closeTun runs before onTunClosed, so the closure is reported only after the tun is
            // closed.
            service.closeTun();
            service.onTunClosed();
        } else if (action.equals("zaldera-protect-socket")) {
            int fd = intent.getIntExtra("fd", -1);
            // -1 is the default for a missing extra, so a broadcast without "fd", or with a
            // negative one, protects nothing.
            if (fd >= 0) {
                service.protectSocket(fd);
            }
        }
    }
}
