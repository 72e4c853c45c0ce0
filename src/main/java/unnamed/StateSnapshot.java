/*
 * A plain mutable holder with no synchronisation. Every field is public and written in place, and
 * peers starts as an empty list, never null.
 */
package unnamed;

import java.util.ArrayList;

/**
 * What the foreground notification shows: the service stage, the connection state, the server,
 * killswitch and the peers sharing this device's connection. DaemonService holds one and
 * NotificationController.updateNotification reads it.
 */
public final class StateSnapshot {
    /** Service stage: 1 running, 3 shutting down. */
    public int stage;
    /** Connection state number (ConnectionStates); 0 before any state is known. */
    public int state;
    /**
     * Null until a server is set.
     */
    public String serverName;
    public boolean killswitch;
    public int peerCount;
    public ArrayList<String> peers = new ArrayList<>();
}
