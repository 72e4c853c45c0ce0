package standin;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.extensions.IExtension;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.protocols.IProtocol;
import org.java_websocket.protocols.Protocol;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Stand-in for the oldest engine's (ndkWrapper's daemon's) WebSocket on 127.0.0.1:9330, subprotocol
 * event-protocol, text frames [name, payload]. Served once the oldest RunZalderaService has started the
 * engine stand-in (zalderaMain); ends with that engine (Engine.reset). A frame from a client is a
 * command to the engine stand-in; each report the engine sends goes to every client connected. The
 * app reaches it as ws://localhost:9330: the hosts file names 127.0.0.1 for localhost, and Java's
 * resolver gives the IPv4 address first.
 */
public final class OldEngineServer extends WebSocketServer {
    public static final int PORT = 9330;
    private static OldEngineServer serving;

    private final Engine engine;
    private final CountDownLatch bound = new CountDownLatch(1);
    private volatile boolean failed;

    private OldEngineServer(Engine engine) {
        super(new InetSocketAddress("127.0.0.1", PORT), Collections.<Draft>singletonList(new Draft_6455(
                Collections.<IExtension>emptyList(), Collections.<IProtocol>singletonList(new Protocol("event-protocol")))));
        this.engine = engine;
        setReuseAddr(true);
        setDaemon(true);
    }

    /** The engine stand-in's daemon starts: it serves the port until the engine ends. */
    public static synchronized void serve(Engine engine) {
        if (serving != null && serving.engine == engine) {
            return;
        }
        stopServing();
        OldEngineServer server = new OldEngineServer(engine);
        server.start();
        try {
            if (!server.bound.await(5, TimeUnit.SECONDS) || server.failed) {
                throw new IllegalStateException("the engine stand-in could not listen on 127.0.0.1:" + PORT);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        serving = server;
    }

    public static synchronized void stopServing() {
        if (serving != null) {
            try {
                serving.stop(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            serving = null;
        }
    }

    /** The clients connected to the engine's server now (none when it serves none). */
    public static int clients(Engine engine) {
        OldEngineServer server = serving;
        return server == null || server.engine != engine ? 0 : server.getConnections().size();
    }

    /** A report of the engine stand-in, to each connected client of this engine's server. */
    static void forward(Engine engine, Engine.Message m) {
        OldEngineServer server = serving;
        if (server == null || server.engine != engine || m.tag == null || m.tag.isEmpty()) {
            return;
        }
        server.broadcast(frame(m.tag, m.payload));
    }

    private static String frame(String tag, String payload) {
        JSONArray a = new JSONArray();
        a.put(tag);
        try {
            Object p = payload == null || payload.isEmpty() ? new JSONObject() : new JSONTokener(payload).nextValue();
            if (tag.equals("report_connected_server") && p instanceof JSONObject && ((JSONObject) p).has("friendlyName")) {
                // the oldest protocol names the server by longName
                ((JSONObject) p).put("longName", ((JSONObject) p).optString("friendlyName"));
            }
            a.put(p);
        } catch (Exception e) {
            a.put(payload);
        }
        return a.toString();
    }

    @Override
    public void onStart() {
        bound.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        try {
            JSONArray a = new JSONArray(message);
            engine.onCommand(a.isNull(1) ? null : a.get(1).toString(), a.getString(0));
        } catch (Exception e) {
            System.err.println("engine stand-in (9330): bad frame " + message);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            // the server itself failed (the port is taken)
            failed = true;
            bound.countDown();
        }
    }
}
