/*
 * Keeps MobileController.socket as a UDP socket bound to the cellular network while that network
 * is available. Each onAvailable closes the socket held from before and binds a fresh one, so the
 * field holds at most one bound socket; onLost closes it and sets the field to null, which stays
 * null while no cellular network is up. The socket field is shared with the controller and read
 * and written from these callbacks.
 */
package com.zaldera.speedifyandroid;

import android.net.ConnectivityManager;
import android.net.Network;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramSocket;

/**
 * Callback of MobileController's cellular network request: while the network is available a socket
 * bound to it is held; it is closed when the network is lost.
 */
public class MobileNetworkCallback extends ConnectivityManager.NetworkCallback {
    private final MobileController controller;

    public MobileNetworkCallback(MobileController controller) {
        this.controller = controller;
    }

    @Override
    public void onAvailable(Network network) {
        Log.d(MobileController.TAG, "Cellular network available: " + network + " for " + controller.serverAddress);
        try {
            // The old socket is closed before a new one is bound, so a repeated onAvailable does
            // not leave an earlier bound socket open.
            if (controller.socket != null) {
                controller.socket.close();
            }
            DatagramSocket socket = new DatagramSocket();
            // bindSocket sends this socket's traffic over the given network, whatever the default
            // route is.
            network.bindSocket(socket);
            controller.socket = socket;
        } catch (IOException e) {
            Log.e(MobileController.TAG, "Cannot bind socket to cellular network", e);
        }
    }

    @Override
    public void onLost(Network network) {
        Log.d(MobileController.TAG, "Cellular network lost: " + network);
        if (controller.socket != null) {
            controller.socket.close();
            controller.socket = null;
        }
    }
}
