// Stand-in for the old Autobahn Android library's WebSocketConnectionHandler (the callbacks of a connection).
package de.tavendo.autobahn;

public class WebSocketConnectionHandler {
    public void onOpen() {
    }

    public void onClose(int code, String reason) {
    }

    public void onTextMessage(String payload) {
    }
}
