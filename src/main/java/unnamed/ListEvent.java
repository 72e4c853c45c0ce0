/*
 * Carries one list to each listener that accept is called with, and kind picks the callback. A
 * listener that implements both interfaces gets both calls.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * An engine report carrying a list, queued for the client's listeners: 0 the adapters of the
 * networks report, 1 the server directory, 2 historic connection stats, 3 captive networks, 4
 * non-VPN apps, 5 speed test results.
 */
public final class ListEvent implements Acceptor {
    public final ArrayList list;
    public final int kind;

    public ListEvent(List list, int kind) {
        // An ArrayList is kept as is and anything else is copied into one, so every callback gets
        // an ArrayList.
        this.list = list instanceof ArrayList ? (ArrayList) list : new ArrayList(list);
        this.kind = kind;
    }

    @Override
    public final void accept(Object listener) {
        if (listener instanceof StateListener) {
            StateListener l = (StateListener) listener;
            switch (kind) {
                // Kinds 0 and 3 cast the raw list to typed lists, so the element types must match
                // what the report put in.
                case 0: l.processStarlinkAlerts((ArrayList<AdapterInfo>) list); break;
                case 1: l.onServersListed(list); break;
                case 2: l.onListReceived(list); break;
                case 3: l.setNetworkList((ArrayList<String>) list); break;
                case 4: l.onListAdded(list); break;
                case 5: l.onListsUpdated(list); break;
                default: break;
            }
        }
        if (listener instanceof ClientEventListener) {
            ClientEventListener l = (ClientEventListener) listener;
            // ClientEventListener has callbacks only for kinds 0 and 1, and other kinds pass it
            // by.
            switch (kind) {
                case 0: l.onNetworksChanged(list); break;
                case 1: l.onConnectedServers(list); break;
                default: break;
            }
        }
    }
}
