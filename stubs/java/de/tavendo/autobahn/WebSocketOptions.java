// Stand-in for the old Autobahn Android library's WebSocketOptions.
package de.tavendo.autobahn;

public class WebSocketOptions {
    /** Milliseconds before a lost connection is opened again; 0 means no reconnect. */
    int reconnectInterval = 0;
    boolean receiveTextMessagesRaw = false;

    public void setReconnectInterval(int reconnectInterval) {
        this.reconnectInterval = reconnectInterval;
    }

    public void setReceiveTextMessagesRaw(boolean receiveTextMessagesRaw) {
        this.receiveTextMessagesRaw = receiveTextMessagesRaw;
    }
}
