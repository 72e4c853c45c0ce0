// Stand-in for the old Autobahn Android library's WebSocketConnection; hands on to Java-WebSocket.
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.extensions.IExtension;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.protocols.IProtocol;
import org.java_websocket.protocols.Protocol;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WebSocketConnection {
    /** Handler callbacks run on the main thread, as with Autobahn. */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WebSocketClient client;
    private WebSocketConnectionHandler handler;
    private WebSocketOptions options;
    private volatile boolean disconnectRequested = false;

    /**
     * headers is never read, while Autobahn adds these pairs to the opening handshake. Of the
     * options, only reconnectInterval is ever read.
     */
    public void connect(String wsUri, String[] wsSubprotocols, WebSocketConnectionHandler wsHandler, WebSocketOptions wsOptions, List<?> headers) throws WebSocketException {
        if (isConnected()) {
            throw new WebSocketException("already connected");
        }
        URI uri;
        try {
            uri = new URI(wsUri);
        } catch (Exception ex) {
            throw new WebSocketException("invalid WebSockets URI", ex);
        }
        List<IProtocol> protocols = new ArrayList<>();
        if (wsSubprotocols != null) {
            for (String protocol : wsSubprotocols) {
                protocols.add(new Protocol(protocol));
            }
        }
        handler = wsHandler;
        options = wsOptions != null ? wsOptions : new WebSocketOptions();
        disconnectRequested = false;
        client = new Client(uri, new Draft_6455(Collections.<IExtension>emptyList(), protocols));
        client.connect();
    }

    public boolean isConnected() {
        WebSocketClient current = client;
        return current != null && current.isOpen();
    }

    public void sendTextMessage(String payload) {
        WebSocketClient current = client;
        if (current != null && current.isOpen()) {
            current.send(payload);
        }
    }

    /** Opens the last connection again; false when there is none or it is open. */
    public boolean reconnect() {
        final WebSocketClient current = client;
        if (current == null || current.isOpen()) {
            return false;
        }
        disconnectRequested = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                current.reconnect();
            }
        }).start();
        return true;
    }

    public void disconnect() {
        disconnectRequested = true;
        WebSocketClient current = client;
        if (current != null) {
            current.close();
        }
    }

    private final class Client extends WebSocketClient {
        Client(URI uri, Draft_6455 draft) {
            super(uri, draft);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            final WebSocketConnectionHandler h = handler;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (h != null) h.onOpen();
                }
            });
        }

        @Override
        public void onMessage(final String message) {
            final WebSocketConnectionHandler h = handler;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (h != null) h.onTextMessage(message);
                }
            });
        }

        @Override
        public void onClose(final int code, final String reason, boolean remote) {
            final WebSocketConnectionHandler h = handler;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The code passed on is the WebSocket close code from Java-WebSocket, such as
                    // 1000 or 1006, not one of Autobahn's own CLOSE_ constants numbered from 1.
                    if (h != null) h.onClose(code, reason);
                }
            });
            // A connection lost without disconnect() is opened again after the reconnect interval.
            if (!disconnectRequested && options != null && options.reconnectInterval > 0) {
                final long delay = options.reconnectInterval;
                Thread retry = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(delay);
                        } catch (InterruptedException ex) {
                            return;
                        }
                        if (!disconnectRequested) reconnect();
                    }
                }, "autobahn-reconnect");
                retry.setDaemon(true);
                retry.start();
            }
        }

        @Override
        public void onError(Exception ex) {
        }
    }
}
