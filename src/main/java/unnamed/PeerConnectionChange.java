/*
 * Stores every reported field of a peer status change. Only the peer and its two statuses are
 * handed to a ClientEventListener; role, type and message stay on the object and are not
 * forwarded.
 */
package unnamed;

/**
 * A Pair and Share peer's connection changed (networksharing_peer_status_change): its role (1
 * host, 2 client), peer status, tunnel status, type and message; queued for the client's
 * listeners.
 */
public final class PeerConnectionChange implements Acceptor {
    public final int peerRole;
    public final CallbackLogger peer;
    public final int peerStatus;
    public final int tunnelStatus;
    public final int peerType;
    public final String message;

    public PeerConnectionChange(int peerRole, CallbackLogger peer, int peerStatus, int tunnelStatus, int peerType, String message) {
        this.peerRole = peerRole;
        this.peer = peer;
        this.peerStatus = peerStatus;
        this.tunnelStatus = tunnelStatus;
        this.peerType = peerType;
        this.message = message;
    }

    @Override
    public final void accept(Object listener) {
        // Other listener types are skipped, so the change can be offered to all listeners.
        if (listener instanceof ClientEventListener) {
            ((ClientEventListener) listener).onPeerStateChanged(peer, peerStatus, tunnelStatus);
        }
    }
}
