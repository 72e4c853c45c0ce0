/*
 * Client side of an SDK that talks to a background daemon service over a websocket. It starts that
 * service when needed, registers two broadcast receivers, and sends JSON commands such as connect
 * and disconnect. The static instance is guarded by INSTANCE_LOCK, and separate locks guard the
 * active flag, the websocket and the receivers. The constructor installs a notification config,
 * starts the daemon, sends the app name and posts an SdkRunnable. destroyInternal releases the
 * socket, the receivers and the static instance, and restart follows it with startDaemon.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.zaldera.speedifyandroid.SDKWrapper;
import com.zaldera.speedifyandroid.Zaldera;
import com.zaldera.speedifysdk.ContextHelpers;
import com.zaldera.speedifysdk.DaemonService;
import com.zaldera.speedifysdk.SecureStorageHelpers;
import com.zaldera.speedifysdk.Websocket;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public abstract class ZalderaClientBase
{
    public static final ClassLogger LOG;
    public static ZalderaClientBase instance;
    public static final Object INSTANCE_LOCK;
    public static Boolean vpnServiceProcess;
    public final Object stateLock;
    public boolean active;
    public final Object socketLock;
    public Websocket websocket;
    public final Object receiverLock;
    public NotificationExitReceiver notificationReceiver;
    public DaemonSwipeReceiver daemonReceiver;
    /**
     * Each queue gets currentConfig as a listener, and setConfig swaps it in both.
     */
    public final EventQueue listenersA;
    public final EventQueue listenersB;
    /**
     * Held weakly, so getContext throws once the context has been collected.
     */
    public final WeakReference<Context> appContext;
    public String appName;
    public NotificationController currentConfig;

    public ZalderaClientBase(final Zaldera zaldera, final String appName) {
        final NotificationController config = new NotificationController();
        this.stateLock = new Object();
        this.socketLock = new Object();
        Executors.newSingleThreadScheduledExecutor();
        this.receiverLock = new Object();
        this.listenersA = new EventQueue();
        this.listenersB = new EventQueue();
        // The instance is published before startDaemon runs, so startDaemon's own check leaves it
        // as it is.
        synchronized (ZalderaClientBase.INSTANCE_LOCK) {
            ZalderaClientBase.instance = this;
        }
        this.appContext = new WeakReference<Context>(zaldera.getApplicationContext());
        // reading these statics makes sure their classes are initialized
        final ClassLogger appLog = Zaldera.log;
        ContextHelpers.initialize(this.getContext());
        if (!this.isServiceRunning()) {
            SecureStorageHelpers.encrypt("initString");
        }
        this.appName = appName;
        // Because currentConfig is still null here, setConfig only adds the new config to both
        // queues.
        this.setConfig(config);
        this.startDaemon();
        this.appName = appName;
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", this.appName);
            // Sent after startDaemon has created the websocket. A failure while building the JSON
            // is ignored.
            this.sendMessage(jsonObject, "set_app_name");
        }
        catch (Exception ex) {}
        // The cast requires the object being built to be an SDKWrapper; any other subclass throws
        // ClassCastException here.
        ConcurrencyUtils.postToExecutor(new SdkRunnable((SDKWrapper)this, 1));
    }

    public final void connectAuto(final int strategy) {
        // Strategy 0 is rejected like a null. Values 1 to 10 get a name for the debug line, and
        // any other value is logged as null.
        if (strategy == 0) {
            throw new NullPointerException();
        }
        final StringBuilder line = new StringBuilder("connectAuto(");
        String strategyName;
        switch (strategy) {
            case 1: {
                strategyName = "CLOSEST";
                break;
            }
            case 2: {
                strategyName = "CLOSESTPRIVATE";
                break;
            }
            case 3: {
                strategyName = "CLOSESTPUBLIC";
                break;
            }
            case 4: {
                strategyName = "LAST";
                break;
            }
            case 5: {
                strategyName = "P2P";
                break;
            }
            case 6: {
                strategyName = "BYSETTING";
                break;
            }
            case 7: {
                strategyName = "COUNTRYCITYSERVER";
                break;
            }
            case 8: {
                strategyName = "EXACT";
                break;
            }
            case 9: {
                strategyName = "PROXY";
                break;
            }
            case 10: {
                strategyName = "IGNORELAST";
                break;
            }
            default: {
                strategyName = "null";
                break;
            }
        }
        final String message = line.append(strategyName).append(")").toString();
        ZalderaClientBase.LOG.debug(message);
        try {
            final JSONObject jsonObject = new JSONObject();
            // The server value comes from Messages.indexOf(strategy), not from the switch above.
            // An index with no case returns without sending anything.
            switch (Messages.indexOf(strategy)) {
                case 9: {
                    jsonObject.put("server", "ignorelast");
                    break;
                }
                case 5: {
                    jsonObject.put("server", "auto");
                    break;
                }
                case 3: {
                    jsonObject.put("server", "last");
                    break;
                }
                case 4: {
                    jsonObject.put("server", "p2p");
                    break;
                }
                case 2: {
                    jsonObject.put("server", "userpublic");
                    break;
                }
                case 1: {
                    jsonObject.put("server", "userprivate");
                    break;
                }
                case 0: {
                    jsonObject.put("server", "user");
                    break;
                }
                default: {
                    return;
                }
            }
            this.sendMessage(jsonObject, "server_auto_connect");
        }
        catch (Exception ex) {}
    }

    public final void connectByCity(final String country, final String city) {
        Objects.requireNonNull(country);
        Objects.requireNonNull(city);
        final String message = "connectByCity(" + country + "," + city + ")";
        ZalderaClientBase.LOG.debug(message);
        try {
            final JSONObject jsonObject = new JSONObject();
            // Encoded as country|city; for example, DE and Berlin give DE|Berlin.
            jsonObject.put("server", country + "|" + city);
            this.sendMessage(jsonObject, "server_auto_connect");
        }
        catch (Exception ex) {}
    }

    public final void connectByCountry(final String country) {
        Objects.requireNonNull(country);
        final String message = "connectByCountry(" + country + ")";
        ZalderaClientBase.LOG.debug(message);
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("server", country);
            this.sendMessage(jsonObject, "server_auto_connect");
        }
        catch (Exception ex) {}
    }

    public final void connectByServer(final String country, final int number, final String city) {
        Objects.requireNonNull(country);
        Objects.requireNonNull(city);
        final String message = "connectByServer(" + country + "," + city + "," + number + ")";
        ZalderaClientBase.LOG.debug(message);
        try {
            final JSONObject jsonObject = new JSONObject();
            // The number goes last; for example, DE, 3 and Berlin give DE|Berlin|3.
            jsonObject.put("server", country + "|" + city + "|" + number);
            this.sendMessage(jsonObject, "server_auto_connect");
        }
        catch (Exception ex) {}
    }

    public final void destroyInternal() {
        ZalderaClientBase.LOG.debug("sdk destroyInternal");
        // Each resource is closed or unregistered under its own lock and then set to null. A
        // repeated call is therefore harmless, and startDaemon can create each one again.
        synchronized (this.socketLock) {
            if (this.websocket != null) {
                this.websocket.close();
                this.websocket = null;
            }
        }
        synchronized (this.receiverLock) {
            if (this.notificationReceiver != null) {
                this.getContext().unregisterReceiver(this.notificationReceiver);
                this.notificationReceiver = null;
            }
            if (this.daemonReceiver != null) {
                this.getContext().unregisterReceiver(this.daemonReceiver);
                this.daemonReceiver = null;
            }
        }
        synchronized (ZalderaClientBase.INSTANCE_LOCK) {
            ZalderaClientBase.instance = null;
        }
    }

    public final void disconnect(final String reason) {
        // An empty reason sends the command with no payload. A null reason throws
        // NullPointerException from length().
        if (reason.length() == 0) {
            this.sendMessage(null, "server_disconnect");
        }
        else {
            try {
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("extendedDisconnectReason", reason);
                this.sendMessage(jsonObject, "server_disconnect");
            }
            catch (Exception ex) {}
        }
    }

    public final Context getContext() {
        final Context context = this.appContext.get();
        // Throws NullPointerException once the weakly held context has been collected, instead of
        // returning null.
        context.getClass();
        return context;
    }

    /**
     * Lets go of the daemon connection and the receivers, then starts the daemon and connects
     * again, as after the client was created.
     */
    public final void restart() {
        this.destroyInternal();
        this.startDaemon();
    }

    public final boolean isServiceRunning() {
        return ContextHelpers.isServiceRunning(this.getContext());
    }

    /**
     * Implemented by subclasses to handle an event name together with its JSON data.
     */
    public abstract void onMessage(final String event, final JSONObject data);

    public final void setActive(final boolean active) {
        synchronized (this.stateLock) {
            this.active = active;
        }
    }

    public final void setConfig(final NotificationController currentConfig) {
        // The old config is removed from both queues first, so repeated calls do not leave earlier
        // configs registered.
        if (this.currentConfig != null) {
            this.listenersA.removeListener(this.currentConfig);
            this.listenersB.removeListener(this.currentConfig);
        }
        this.currentConfig = currentConfig;
        this.listenersA.addListener(this.currentConfig);
        this.listenersB.addListener(this.currentConfig);
    }

    public final void startDaemon() {
        synchronized (ZalderaClientBase.INSTANCE_LOCK) {
            // Claims the static slot only while it is empty, for example after destroyInternal.
            // Another live instance is not replaced.
            if (ZalderaClientBase.instance == null) {
                ZalderaClientBase.instance = this;
            }
        }
        if (!this.isServiceRunning()) {
            LOG.debug("About to kick off daemon service");
            final Context context = this.getContext();
            try {
                final Intent serviceIntent = new Intent(context, DaemonService.class);
                // The service is started as a foreground service only if VPN permission is held.
                // Either way, a serviceLifetime breadcrumb broadcast records the outcome.
                if (!ContextHelpers.hasVpnPermission(context)) {
                    DaemonService.logger.error("VPN permission not obtained, not starting service");
                    final Intent breadcrumb = BroadcastUtil.createIntent(context, "onBreadcrumb");
                    breadcrumb.putExtra("category", "serviceLifetime");
                    breadcrumb.putExtra("message", "VPN permission not obtained, not starting service");
                    breadcrumb.putExtra("level", "info");
                    context.getApplicationContext().sendBroadcast(breadcrumb);
                }
                else {
                    final Intent breadcrumb = BroadcastUtil.createIntent(context, "onBreadcrumb");
                    breadcrumb.putExtra("category", "serviceLifetime");
                    breadcrumb.putExtra("message", "calling startsForegroundService");
                    breadcrumb.putExtra("level", "info");
                    context.getApplicationContext().sendBroadcast(breadcrumb);
                    context.startForegroundService(serviceIntent);
                }
            }
            catch (Exception ex) {
                // A start failure is only logged, and the receivers below are still registered.
                DaemonService.logger.logException("failed to start zaldera service", ex);
            }
            synchronized (this.receiverLock) {
                // The null checks make sure each receiver is created and registered once, even
                // across repeated calls.
                if (this.notificationReceiver == null) {
                    final NotificationExitReceiver receiver = this.notificationReceiver = new NotificationExitReceiver();
                    BroadcastUtil.registerReceiver(this.getContext(), receiver, "onNotificationExitAction");
                }
                if (this.daemonReceiver == null) {
                    final DaemonSwipeReceiver receiver = this.daemonReceiver = new DaemonSwipeReceiver();
                    BroadcastUtil.registerReceiver(this.getContext(), receiver, "onDaemonSwipeAction");
                }
            }
        }
        else {
            final Context context = this.getContext();
            // When the service is already running, a DispatchRunnable is posted instead, and no
            // receivers are registered on this path.
            ConcurrencyUtils.postToExecutor(new DispatchRunnable(1, context));
        }
        synchronized (this.socketLock) {
            // Created only when absent, so calling again keeps the existing websocket until
            // destroyInternal clears it.
            if (this.websocket == null) {
                this.websocket = new Websocket(this.getContext());
            }
        }
    }

    public final void sendMessage(final Object payload, final String command) {
        synchronized (this.socketLock) {
            // Without a websocket, for example after destroyInternal, the command is dropped and
            // only an error is logged.
            if (this.websocket != null) {
                this.websocket.send(payload, command);
            }
            else {
                ZalderaClientBase.LOG.error("websocket was null trying to send ".concat(command));
            }
        }
    }

    static {
        LOG = new ClassLogger(ZalderaClientBase.class);
        INSTANCE_LOCK = new Object();
    }
}
