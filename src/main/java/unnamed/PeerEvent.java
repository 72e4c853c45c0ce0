/*
 * Records the asking peer with a kind and a name. accept forwards only the peer and name to
 * onPairRequest, and ignores kind and other listener types.
 */
package unnamed;

/**
 * A Pair and Share peer asking to pair (networkshare_auth_request), queued for the client's
 * listeners.
 */
public final class PeerEvent implements Acceptor {
    public final CallbackLogger peer;
    public final int kind;
    public final String name;

    public PeerEvent(CallbackLogger peer, int kind, String name) {
        this.peer = peer;
        this.kind = kind;
        this.name = name;
    }

    @Override
    public final void accept(Object listener) {
        if (listener instanceof ClientEventListener) {
            ((ClientEventListener) listener).onPairRequest(peer, name);
        }
    }
}
