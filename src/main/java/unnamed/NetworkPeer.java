/*
 * Two mutable status numbers for one side of a peer connection.
 */
package unnamed;

/**
 * One side of a Pair and Share peer's connection (as client or as host): its peer status (1
 * none, 2 pending, 3 connected) and tunnel status, as ResponseParser maps them.
 */
public final class NetworkPeer {
    public int peerStatus;
    public int tunnelStatus;
}
