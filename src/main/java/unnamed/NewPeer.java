/*
 * Carries one engine report to the client's listeners. Each accept call checks the listener
 * against four listener interfaces in turn. For every interface it implements, the report is sent
 * to the matching callback for its kind, and the value is cast to the type that kind carries. A
 * listener that implements several interfaces gets a call from each. A kind an interface does not
 * handle is skipped by that interface.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * An engine report carrying one parsed value, queued for the client's listeners. The kind says
 * which: 2 accounting data, 3 connection stats, 4 DSCP settings, 5 local proxy settings, 6
 * streaming stats, 7 firewall settings, 8 traffic rules, 9 disconnect reason, 10 connected
 * server, 11 log settings, 12 privacy settings, 13 server settings, 14 connection settings, 15
 * directory settings, 16 streaming settings, 17 session stats. Made on a peer and its name, it is
 * a newly available Pair and Share peer.
 */
public final class NewPeer implements Acceptor {
    /**
     * Value reports use kinds 2 to 17, so kind 0 cannot be mistaken for one of them.
     */
    public static final int PEER_AVAILABLE = 0;

    public final int kind;
    public final Object value;
    public final CallbackLogger peer;
    public final String name;

    /**
     * The value's class must match its kind, or the cast in accept throws ClassCastException at
     * delivery.
     */
    public NewPeer(int kind, Object value) {
        this.kind = kind;
        this.value = value;
        this.peer = null;
        this.name = null;
    }

    /**
     * Leaves value null. Only ClientEventListener acts on kind 0, passing just the peer; name is
     * not sent.
     */
    public NewPeer(CallbackLogger peer, String name) {
        this.kind = PEER_AVAILABLE;
        this.value = null;
        this.peer = peer;
        this.name = name;
    }

    @Override
    public final void accept(Object listener) {
        // Interfaces are checked in order: StateListener, ClientEventListener, CallbackHandler,
        // ClientListener.
        if (listener instanceof StateListener) {
            StateListener l = (StateListener) listener;
            switch (kind) {
                // Renewal is scheduled before the account-changed call sees the same data.
                case 2: l.scheduleDataRenewal((AccountingData) value); l.onAccountChanged((AccountingData) value); break;
                // Kinds 3, 7, 8, 9, 11, 13, 15, 16 and 17 reach only StateListener.
                case 3: l.onStatsReceived((NetworkSettings) value); break;
                case 4: l.onDscpChanged((DscpSettings) value); break;
                case 5: l.onProxyChanged((LocalProxySettings) value); break;
                case 6: l.processStreamSave((StreamingStats) value); break;
                case 7: l.onStatsUpdated((NetworkSettings) value); break;
                case 8: l.onArrayResult((JSONArray) value); break;
                case 9: l.onStatsChanged((NetworkSettings) value); break;
                // The same ServerInfo is passed to setLastError first, then to onLocationChanged.
                case 10: l.setLastError((ServerInfo) value); l.onLocationChanged((ServerInfo) value); break;
                case 11: l.onStatsLoaded((NetworkSettings) value); break;
                case 12: l.onPrivacyChanged((FlagHolder) value); break;
                case 13: l.onStatsCleared((NetworkSettings) value); break;
                case 14: l.onServerInfoNotified((FlagHolder) value); break;
                case 15: l.onStatsNotified((NetworkSettings) value); break;
                case 16: l.onStatsRefreshed((NetworkSettings) value); break;
                case 17: l.onStatsSaved((NetworkSettings) value); break;
                // Kind 0 and unknown kinds fall through with no call.
                default: break;
            }
        }
        if (listener instanceof ClientEventListener) {
            ClientEventListener l = (ClientEventListener) listener;
            switch (kind) {
                case PEER_AVAILABLE: l.onPeerDiscovered(peer); break;
                case 2: l.onAccountingData((AccountingData) value); break;
                case 4: l.onDscpSettings((DscpSettings) value); break;
                case 5: l.onLocalProxySettings((LocalProxySettings) value); break;
                case 6: l.onStreamingStats((StreamingStats) value); break;
                case 10: l.onServerInfo((ServerInfo) value); break;
                case 12: l.onFlags((FlagHolder) value); break;
                case 14: l.onFlagsChanged((FlagHolder) value); break;
                default: break;
            }
        }
        if (listener instanceof CallbackHandler) {
            CallbackHandler l = (CallbackHandler) listener;
            switch (kind) {
                case 2: l.onAccountingData((AccountingData) value); break;
                case 4: l.onDscpSettings((DscpSettings) value); break;
                case 5: l.loadApplications((LocalProxySettings) value); break;
                case 6: l.onStreamingStats((StreamingStats) value); break;
                case 10: l.onServerInfo((ServerInfo) value); break;
                case 12: l.onFlagsReceived((FlagHolder) value); break;
                case 14: l.onFlagsChanged((FlagHolder) value); break;
                default: break;
            }
        }
        if (listener instanceof ClientListener) {
            ClientListener l = (ClientListener) listener;
            switch (kind) {
                case 2: l.onAccountingData((AccountingData) value); break;
                case 5: l.onLocalProxySettings((LocalProxySettings) value); break;
                case 6: l.onStreamingStats((StreamingStats) value); break;
                case 10: l.onServerChanged((ServerInfo) value); break;
                default: break;
            }
        }
    }
}
