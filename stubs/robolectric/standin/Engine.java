package standin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the native engine (libzaldera_daemon, libzaldera_sdk), which is not in this repository.
 * It keeps plain state (logged in, connection state, server, the settings it was sent) and answers the
 * commands the app sends with the reports the app subscribes to, through the callback the app's
 * Websocket object offers to the native event thread. It moves no packets and bonds nothing.
 * State values as the app reads them (the engine's codes, ConnectionStates: number minus one): 0 logged
 * out, 2 logged in, 3 auto connecting, 4 connecting, 5 disconnecting, 6 connected.
 */
public final class Engine {
    private static Engine current = new Engine();

    public static synchronized Engine get() {
        return current;
    }

    /** A fresh engine, as after a process start. */
    public static synchronized Engine reset() {
        current.stopEventThread();
        OldEngineServer.stopServing();
        current = new Engine();
        return current;
    }

    /** One message, either way: its tag and its payload as sent (null for none). */
    public static final class Message {
        public final String tag;
        public final String payload;

        Message(String tag, String payload) {
            this.tag = tag;
            this.payload = payload;
        }

        public JSONObject json() {
            try {
                return payload == null || payload.isEmpty() ? new JSONObject() : new JSONObject(payload);
            } catch (Exception e) {
                return new JSONObject();
            }
        }

        @Override
        public String toString() {
            return tag + " " + payload;
        }
    }

    public final List<Message> received = Collections.synchronizedList(new ArrayList<>());
    public final List<Message> sent = Collections.synchronizedList(new ArrayList<>());
    public final Set<String> subscribed = Collections.synchronizedSet(new HashSet<>());
    public final Map<String, Object> settings = Collections.synchronizedMap(new HashMap<>());
    private final LinkedBlockingDeque<Message> outbox = new LinkedBlockingDeque<>();
    /** The SDK object of the newest event thread: one SDK per process, so an older thread ends. */
    private volatile Object eventSdk;
    private volatile boolean eventThreadRunning;

    public volatile int state = 2;
    public volatile String server = "";
    public volatile String appName;
    /** The verdict report_iap_result gives a receipt sent with send_iap_result; the stand-in verifies nothing (404). */
    public volatile int iapResultType = 404;
    public volatile boolean sdkCreated;
    public volatile boolean daemonStopped = true;
    public volatile int mainCalls;
    /** A code a test has the daemon's starts return (e.g. 255, a daemon that exited at once); 0 runs it. */
    public volatile int mainCode;
    public volatile Object[] mainArgs;
    public volatile String appBlockerSettings = "";
    public volatile long bytesAvail = 2_000_000_000L;
    public volatile long bytesUsed;
    /** The tunnel as the app last reported it: its fd ("-1" when it failed), with the error; null when closed. */
    public volatile String tunFd;
    public volatile String tunError;
    /** The descriptor of the engine's own socket, which it asks the app to keep out of the tunnel. */
    public static final int SOCKET_FD = 77;

    // ---- native surface (called by the shadows) ----

    public int zalderaMain(Object... args) {
        mainCalls++;
        mainArgs = args;
        if (mainCode != 0) {
            return mainCode;
        }
        if (!daemonStopped) {
            return 32; // already running
        }
        daemonStopped = false;
        // the daemon keeps its data (the store receipt among it) in the data directory it is given
        new java.io.File((String) args[1]).mkdirs();
        return 0;
    }

    public void createSDK() {
        sdkCreated = true;
    }

    public void destroySDK() {
        sdkCreated = false;
    }

    public void subscribe(String tag) {
        subscribed.add(tag);
    }

    /** Runs on the app's event thread until stopEventThread: delivers each report to the app. */
    public void runEventThread(Object sdk) {
        if (closed(sdk)) {
            return; // the SDK was closed before its event thread came up: the thread ends at once
        }
        eventSdk = sdk;
        eventThreadRunning = true;
        try {
            while (eventThreadRunning && eventSdk == sdk) {
                Message m = outbox.poll(100, TimeUnit.MILLISECONDS);
                if (m == null) {
                    continue;
                }
                if (eventSdk != sdk) {
                    outbox.addFirst(m);
                    return;
                }
                deliver(sdk, m);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            if (eventSdk == sdk) {
                eventThreadRunning = false;
            }
        }
    }

    /** The client's channel (a plain Websocket object) that was closed has let go of its handlers (Websocket.close). */
    private static boolean closed(Object sdk) {
        if (!sdk.getClass().getName().equals("com.zaldera.speedifysdk.Websocket")) {
            return false;
        }
        try {
            java.lang.reflect.Field f = findField(sdk.getClass(), "handlers");
            return f != null && ((java.util.Collection<?>) f.get(sdk)).isEmpty();
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    private static java.lang.reflect.Field findField(Class<?> c, String name) {
        for (; c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        return null;
    }

    public void stopEventThread() {
        // the running thread ends at its next poll; a queued token could be taken by a newer thread
        eventSdk = null;
        eventThreadRunning = false;
    }

    public boolean isEventThreadRunning() {
        return eventThreadRunning;
    }

    /** True while the event thread runs for this SDK object (the newest one). */
    public boolean isEventThreadRunning(Object sdk) {
        return eventThreadRunning && eventSdk == sdk;
    }

    /** A command from the app: recorded, then answered. */
    public void onCommand(String payload, String tag) {
        Message m = new Message(tag, payload);
        received.add(m);
        answer(m);
    }

    /** Re-sends the last report sent under the tag. */
    public void reread(String tag) {
        synchronized (sent) {
            for (int i = sent.size() - 1; i >= 0; i--) {
                if (tag.equals(sent.get(i).tag)) {
                    emit(tag, sent.get(i).payload);
                    return;
                }
            }
        }
    }

    // ---- behaviour ----

    /** The account's period ends a month after the run's clock, in the ISO form an account's report carries. */
    private static String periodEnd() {
        return java.time.OffsetDateTime.now(java.time.ZoneOffset.UTC).plusMonths(1)
                .format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSX"));
    }

    private void answer(Message m) {
        JSONObject p = m.json();
        String tag = m.tag == null ? "" : m.tag;
        switch (tag) {
            case "set_app_name":
                appName = p.optString("name", m.payload);
                reportState();
                emit("report_accounting_data", "{\"email\":\"\",\"isAutoAccount\":true,\"isTeam\":false,"
                        + "\"bytesAvail\":" + bytesAvail + ",\"bytesUsed\":" + bytesUsed + ",\"periodEndDate\":\"" + periodEnd() + "\"}");
                break;
            case "request_feature_flags":
                emit("report_feature_flags", new JSONObject(settingsWithPrefix("feature_")).toString());
                break;
            case "server_auto_connect":
                connect(p.optString("server", "auto"));
                break;
            case "server_disconnect":
                disconnect();
                break;
            case "request_connected_server":
                reportServer();
                break;
            case "report_tun_fd":
                tunFd = p.optString("tunfd", null);
                tunError = p.optString("error", null);
                if (tunFd != null && !tunFd.equals("-1")) {
                    emit("protect_socket", "{\"fd\":" + SOCKET_FD + "}");
                    if (state == 4) {
                        // the tunnel is up: connected
                        setState(6);
                        reportServer();
                    }
                } else if (state >= 3) {
                    // no tunnel (the user refused the VPN): back to logged in
                    server = "";
                    setState(2);
                }
                break;
            case "tun_closed":
                tunFd = null;
                break;
            case "exit":
                disconnect();
                com.zaldera.speedifysdk.MdnsHelpers.releaseWakeLock();
                daemonStopped = true;
                break;
            case "send_iap_result":
                reportIapResult(p.optJSONObject("data"));
                break;
            case "start_networksharing_discovery":
                // discovery listens for the peers' multicast answers: the engine holds the phone's multicast lock
                com.zaldera.speedifysdk.MdnsHelpers.acquireWakeLock();
                break;
            default:
                if (tag.startsWith("request_")) {
                    // a request for settings is answered with the ones stored under its name
                    reportSettings(tag.substring(8));
                } else if (tag.startsWith("set_")) {
                    setSettings(tag.substring(4), p);
                }
                break;
        }
    }

    /**
     * A setting the app sets is kept under the report the app reads it from: set_NAME's own report_NAME where
     * the app reads one (its "settings" merged in, or replacing them when merge is false), else its group's
     * report_GROUP_settings (set_privacy_killswitch: report_privacy_settings). That report then goes out with
     * the new value.
     */
    private void setSettings(String name, JSONObject p) {
        String report = subscribed.contains("report_" + name) ? name : name.split("_")[0] + "_settings";
        JSONObject values = p.optJSONObject("settings") != null ? p.optJSONObject("settings") : p;
        if (!p.optBoolean("merge", true)) {
            synchronized (settings) {
                settings.keySet().removeIf(k -> k.startsWith(report + "."));
            }
        }
        for (java.util.Iterator<String> it = values.keys(); it.hasNext(); ) {
            String k = it.next();
            settings.put(report + "." + k, values.opt(k));
        }
        if (subscribed.contains("report_" + report)) {
            reportSettings(report);
        }
    }

    private void reportSettings(String name) {
        if (name.equals("localproxy_settings")) {
            reportLocalProxy();
        } else {
            emit("report_" + name, new JSONObject(settingsWithPrefix(name + ".")).toString());
        }
    }

    private Map<String, Object> settingsWithPrefix(String prefix) {
        Map<String, Object> out = new HashMap<>();
        synchronized (settings) {
            for (Map.Entry<String, Object> e : settings.entrySet()) {
                if (e.getKey().startsWith(prefix)) {
                    out.put(e.getKey().substring(prefix.length()), e.getValue());
                }
            }
        }
        return out;
    }

    private void connect(String choice) {
        if (state < 2) {
            return;
        }
        server = choice.equals("auto") || choice.isEmpty() ? "us|new-york|1" : choice;
        setState(3);
        setState(4);
        // the tunnel request goes under the tags the app subscribes for it
        String tun = "{\"excludeAddr\":[],\"dnsAddrs\":[\"10.202.0.1\"],\"ipv4\":\"10.202.0.2\",\"ipv4_subnet\":24,"
                + "\"ipv6\":\"\",\"mtu\":1280,\"includeSysDns\":false}";
        emit("", tun);
        emit("request_tun_fd", tun);
    }

    private void disconnect() {
        if (state >= 3) {
            setState(5);
            emit("tun_closed", null);
            server = "";
            setState(2);
        }
    }

    private void setState(int s) {
        state = s;
        reportState();
    }

    private void reportState() {
        emit("report_current_state", "{\"state\":" + state + "}");
    }

    /** The verdict on a store receipt: iapResultType, with the receipt back. */
    private void reportIapResult(JSONObject receipt) {
        JSONObject o = new JSONObject();
        try {
            o.put("type", iapResultType);
            o.put("receipt", receipt != null ? receipt : new JSONObject());
            o.put("subscriptionRegistered", iapResultType == 200);
        } catch (Exception ignored) {
        }
        emit("report_iap_result", o.toString());
    }

    /** The local proxy's settings: the apps last set with set_localproxy_applications, allow-list mode. */
    private void reportLocalProxy() {
        JSONObject o = new JSONObject();
        try {
            Object apps = settings.get("localproxy_settings.applications");
            o.put("enabled", true);
            o.put("matchMode", "allowlist");
            o.put("applications", apps != null ? apps : new JSONArray());
            o.put("domain_watchlist", new JSONArray());
        } catch (Exception ignored) {
        }
        emit("report_localproxy_settings", o.toString());
    }

    private void reportServer() {
        String[] parts = server.split("\\|");
        JSONObject o = new JSONObject();
        try {
            o.put("country", parts.length > 0 ? parts[0] : "");
            o.put("city", parts.length > 1 ? parts[1] : "");
            o.put("num", parts.length > 2 ? parts[2] : "");
            o.put("tag", server);
            o.put("friendlyName", server.isEmpty() ? "" : parts[0].toUpperCase() + " " + (parts.length > 1 ? parts[1] : ""));
        } catch (Exception ignored) {
        }
        emit("report_connected_server", o.toString());
    }

    /** Queues a report for the app; only subscribed tags are delivered, as the native side does. */
    public void emit(String tag, String payload) {
        Message m = new Message(tag, payload);
        sent.add(m);
        outbox.add(m);
        OldEngineServer.forward(this, m);
    }

    private void deliver(Object sdk, Message m) {
        if (!subscribed.contains(m.tag)) {
            return;
        }
        try {
            Object obj = null;
            Object arr = null;
            String s = m.payload == null ? "" : m.payload.trim();
            if (s.startsWith("[")) {
                arr = new JSONArray(s);
            } else if (s.startsWith("{")) {
                obj = new JSONObject(s);
            }
            Method cb = callbackOf(sdk);
            cb.invoke(sdk, m.tag, obj, arr);
        } catch (ReflectiveOperationException | org.json.JSONException e) {
            throw new IllegalStateException("engine stand-in could not deliver " + m, e);
        }
    }

    /** The method the native event thread calls back: (String tag, JSONObject, JSONArray). */
    static Method callbackOf(Object sdk) {
        for (Class<?> c = sdk.getClass(); c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Class<?>[] t = method.getParameterTypes();
                if (t.length == 3 && t[0] == String.class && t[1] == JSONObject.class && t[2] == JSONArray.class) {
                    method.setAccessible(true);
                    return method;
                }
            }
        }
        throw new IllegalStateException("no (String, JSONObject, JSONArray) callback on " + sdk.getClass());
    }

    // ---- calls into the app (the native engine's up-calls to the SDK's helpers), made when its work needs them ----

    /** The app that owns a TCP flow over IPv4 (addresses packed MSB first), as the engine names a flow's app. */
    public String appOfTcp4(int src, int sport, int dst, int dport) {
        return com.zaldera.speedifysdk.ConnectionOwnerHelpers.getUidTcp4(src, sport, dst, dport);
    }

    /** The phone's power state as the engine reads it: plugged in, and the battery's temperature in Celsius. */
    public String powerState() {
        return "{\"pluggedIn\":" + com.zaldera.speedifysdk.PowerHelpers.IsPluggedIn()
                + ",\"temperature\":" + com.zaldera.speedifysdk.SystemResourceHelpers.getBatteryTemperature() + "}";
    }

    /** The engine keeps its secrets (its login) through the app's secure storage: sealed, then opened. */
    public String seal(String secret) {
        return com.zaldera.speedifysdk.SecureStorageHelpers.encrypt(secret);
    }

    public String open(String sealed) {
        return com.zaldera.speedifysdk.SecureStorageHelpers.decrypt(sealed);
    }

    // ---- for the start and the tests ----

    public List<Message> received(String tag) {
        List<Message> out = new ArrayList<>();
        synchronized (received) {
            for (Message m : received) {
                if (tag.equals(m.tag)) {
                    out.add(m);
                }
            }
        }
        return out;
    }
}
