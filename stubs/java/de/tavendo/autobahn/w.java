// Stand-in for the old Autobahn Android library's WebSocketOptions, under its obfuscated name "w".
package de.tavendo.autobahn;

public class w {
    /** Milliseconds before a lost connection is opened again; 0 means no reconnect. */
    int reconnectInterval = 0;
    boolean receiveTextMessagesRaw = false;

    /** setReconnectInterval */
    public void a(int reconnectInterval) {
        this.reconnectInterval = reconnectInterval;
    }

    /** setReceiveTextMessagesRaw */
    public void a(boolean receiveTextMessagesRaw) {
        this.receiveTextMessagesRaw = receiveTextMessagesRaw;
    }
}
