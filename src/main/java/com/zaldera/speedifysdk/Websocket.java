/*
 * Carries every message between the app and the native engine: send forwards or queues outgoing
 * commands, and dispatchRawMessage hands each incoming raw message to the registered handlers and
 * then to the client. The instance built with a context is the shared channel. Service instances
 * that Android creates look that channel up in onCreate, register serviceHandler on it, send
 * through it from onStartCommand and unregister in onDestroy, so onCreate must run before the
 * other two. The report helpers let subclasses reuse the SDK's dispatcher and parsers.
 */
package com.zaldera.speedifysdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.zaldera.speedifyandroid.R;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ClassLogger;
import unnamed.ConcurrencyUtils;
import unnamed.TargetDispatchRunnable;
import unnamed.EngineRegistry;
import unnamed.MessageHandler;
import unnamed.PendingMessage;
import unnamed.RawMessageDispatcher;
import unnamed.ResponseParser;
import unnamed.UsageData;
import unnamed.ZalderaClientBase;

/**
 * The client's link to the native engine (NativeCalls): messages go out with sendRawMessage, and
 * the engine's event thread calls dispatchRawMessage with each raw message of a subscribed tag.
 *
 * Created by the client with new Websocket(context): queues TargetDispatchRunnable kind 16, which adds
 * the message handlers (fullMode in the ":vpnservice" process), creates the SDK, flushes the
 * messages sent meanwhile and starts the event thread (DispatchRunnable kind 15). Also the base of
 * the SDK's WebsocketBG/WebsocketFG services: the native SDK is one per process, so a service joins
 * the client's channel with a handler of its own (its tags, its dispatch) and sends through it.
 */
public class Websocket extends Service {
    /** The one logger, of this class and of the service subclasses. */
    protected ClassLogger logger = new ClassLogger(Websocket.class);
    /** Set by the service subclasses: true for WebsocketBG. */
    protected boolean isBackground;
    /** Set once the service is destroyed. */
    protected boolean isDestroyed;

    /** True in the VPN service process: the tunnel and service-side handlers are added. */
    public boolean fullMode;
    /** Set under this object's monitor once the SDK exists; sends before that are queued. */
    public boolean ready;
    /** True while the engine's event thread runs. */
    public boolean running;
    /**
     * FIFO of commands sent before ready; an ArrayDeque is not thread-safe, so it is touched only
     * under this object's monitor.
     */
    public final Queue<PendingMessage> pendingMessages = new ArrayDeque<>();
    /**
     * Copy-on-write so the event thread can iterate in dispatchRawMessage while handlers are added
     * or removed on other threads; each loop sees a snapshot.
     */
    private final CopyOnWriteArrayList<MessageHandler> handlers = new CopyOnWriteArrayList<>();
    /** A service's: the client's channel it joined, and its handler there. */
    private Websocket channel;
    /**
     * Bridges the channel back to this service: the channel's subscribe and dispatch calls land in
     * this instance's overridable methods, so a subclass receives messages without owning a native
     * SDK.
     */
    private final MessageHandler serviceHandler = new MessageHandler() {
        @Override
        public void subscribeToRawMessages() {
            Websocket.this.subscribeToRawMessages();
        }

        @Override
        public void handleRawMessage(String tag, JSONObject message, JSONArray messages) {
            dispatchRawMessage(tag, message, messages);
        }

        // Empty so that the channel's close() does not tear down anything belonging to this
        // service.
        @Override
        public void destroy() {
        }
    };

    /** For the services Android creates. */
    public Websocket() {
    }

    public Websocket(Context context) {
        // Uses the application context so getString and other Context calls work even though
        // Android never created this instance as a service.
        attachBaseContext(context.getApplicationContext());
        this.fullMode = ContextHelpers.isServiceRunning(context);
        synchronized (this) {
            // running is set under the monitor before the setup work is posted, so it is already
            // true when the event thread starts.
            this.running = true;
        }
        // Setup runs on the executor, so the constructor returns at once and early sends wait in
        // pendingMessages.
        ConcurrencyUtils.postToExecutor(new TargetDispatchRunnable(this, 16, context));
    }

    /** Adds a handler and subscribes its tags. */
    public final void addHandler(MessageHandler handler) {
        handlers.add(handler);
        // The handler joins the list before its tags are subscribed, so a message arriving right
        // after subscription already finds it.
        handler.subscribeToRawMessages();
    }

    /** Removes a handler; its tags stay subscribed (the engine has no unsubscribe). */
    public final void removeHandler(MessageHandler handler) {
        handlers.remove(handler);
    }

    /**
     * Sends a command with its payload (a JSONObject, a JSONArray, a string already serialised, or
     * null for none). Before the SDK is ready the message is queued and sent in order once it is.
     */
    public final void send(Object payload, String command) {
        // A null payload becomes the empty string; anything else is sent as its toString, e.g. a
        // JSONObject as its JSON text and a String unchanged.
        String message = payload == null ? "" : payload.toString();
        // The ready check, the queueing and the native send all hold the monitor ready is set
        // under, so each message is either queued or sent, and concurrent sends reach the engine
        // one at a time.
        synchronized (this) {
            if (!ready) {
                pendingMessages.add(new PendingMessage(command, message));
                return;
            }
            // The native call takes the message first and the command second.
            NativeCalls.sendRawMessage(message, command);
        }
    }

    /** Stops the engine's event thread and the handlers. */
    public final void close() {
        for (MessageHandler handler : handlers) {
            // Every handler is destroyed before the list is cleared and the event thread stopped.
            handler.destroy();
        }
        handlers.clear();
        NativeCalls.stopSDKEventThread();
    }

    /** Tags the service subclasses subscribe; the handlers subscribe their own in addHandler. */
    protected void subscribeToRawMessages() {
    }

    /**
     * Called by the engine's event thread for each raw message: hands it to every handler (each
     * acts on the tags it subscribed) and, with the object payload, to the client's onMessage.
     */
    protected void dispatchRawMessage(String tag, JSONObject message, JSONArray messages) {
        for (MessageHandler handler : handlers) {
            // Each handler gets its own try, so one that throws neither blocks the others nor the
            // client callback.
            try {
                handler.handleRawMessage(tag, message, messages);
            } catch (Exception e) {
                logger.errorWithException("failed handling raw message " + tag, e);
            }
        }
        ZalderaClientBase client = EngineRegistry.getClient(null);
        // The client's onMessage runs after all handlers and is skipped when no client is
        // registered.
        if (client != null) {
            try {
                client.onMessage(tag, message);
            } catch (Exception e) {
                logger.errorWithException("failed handling message " + tag, e);
            }
        }
    }

    // ---- the service subclasses' report helpers ----

    /** The connected server, state and connection settings are handled as the current program's RawMessageDispatcher does. */
    protected void handleConnectedServer(JSONObject message) {
        // A new dispatcher bound to this service is made per call, with no message array.
        new RawMessageDispatcher(this).handleRawMessage("report_connected_server", message, null);
    }

    protected void handleCurrentState(JSONObject message) {
        new RawMessageDispatcher(this).handleRawMessage("report_current_state", message, null);
    }

    protected void handleConnectionSettings(JSONObject message) {
        new RawMessageDispatcher(this).handleRawMessage("report_connection_settings", message, null);
    }

    /** The adapter type of the engine's type name (ResponseParser.mapAdapterType); UNKNOWN for none. */
    protected Models.AdapterType parseAdapterType(String type) {
        // The mapped number is used as an ordinal of AdapterType, so mapAdapterType must return a
        // value within that enum's range.
        return type == null ? Models.AdapterType.UNKNOWN : Models.AdapterType.values()[ResponseParser.mapAdapterType(type)];
    }

    protected UsageData parseDataUsage(JSONObject limits) {
        return ResponseParser.parseDataUsage(limits);
    }

    protected Models.ResultCode parseResultCode(int type) {
        Models.ResultCode[] codes = Models.ResultCode.values();
        // Codes outside the enum fall back to UNKNOWN, e.g. -1 or codes.length; 0 gives the first
        // constant.
        return type >= 0 && type < codes.length ? codes[type] : Models.ResultCode.UNKNOWN;
    }

    /** The engine's message text as shown to the host (EngineRegistry.formatMessage, no arguments). */
    protected String formatMessage(String message) {
        return EngineRegistry.formatMessage(message);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The channel is the websocket of the client registered for this service; onStartCommand
        // and onDestroy both use it.
        channel = EngineRegistry.getClient(this).websocket;
        channel.addHandler(serviceHandler);
    }

    /** A start from StartZalderaBackground.sendWebsocketMessage carries a message for the engine: its tag and payload. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Android can restart a service with a null intent, and a start without the type extra
        // carries no message; either way nothing is sent.
        String type = intent == null ? null : intent.getStringExtra(getString(R.string.WEBSOCK_MSG_PAYLOAD_TYPE));
        if (type != null) {
            // The data extra may be missing, in which case send passes an empty payload.
            channel.send(intent.getStringExtra(getString(R.string.WEBSOCK_MSG_PAYLOAD_DATA)), type);
        }
        // Keeps Service's default restart behaviour.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Marked first, so code that checks isDestroyed stops acting before the handler is
        // detached.
        isDestroyed = true;
        channel.removeHandler(serviceHandler);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only; binding is refused.
        return null;
    }
}
