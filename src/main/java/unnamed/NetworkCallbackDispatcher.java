/*
 * Routes each ConnectivityManager callback to a target chosen by callbackType: 0 sends WorkManager
 * constraint states to a ConstraintStateChannel, 1 keeps a NetworkChangeMonitor's handle and
 * interface maps in step, 2 hands events to a MobileController, and 3 updates fields of a Sentry
 * io.sentry.android.core.internal.util.b object, notifies its observers and forwards the event to
 * the static callback list q under lock p. An event a type does not handle falls through to the
 * NetworkCallback default. For type 3, onAvailable records the network in k, later events act only
 * for that network, and clearCache undoes what onAvailable set.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public final class NetworkCallbackDispatcher extends ConnectivityManager.NetworkCallback {
    public static final int DEFAULT_CALLBACK_TYPE;
    public final int callbackType;
    public final Object target;

    static {
        DEFAULT_CALLBACK_TYPE = 0;
    }

    /**
     * Pairs the ConstraintStateChannel with type 0, the type whose onCapabilitiesChanged and
     * onLost cast target back to that channel.
     */
    public NetworkCallbackDispatcher(ConstraintStateChannel networkRequestConstraintController) {
        this.callbackType = DEFAULT_CALLBACK_TYPE;
        this.target = networkRequestConstraintController;
    }

    /**
     * callbackType must match target's class, because handlers cast target by type: 1 to
     * NetworkChangeMonitor, 2 to MobileController, 3 to the Sentry b class; a mismatch surfaces as
     * ClassCastException on the first handled event.
     */
    public NetworkCallbackDispatcher(int callbackType, Object target) {
        this.callbackType = callbackType;
        this.target = target;
    }

    private final void reset() {
    }

    /**
     * Used by type 3 from onLost and onUnavailable. Setting m to false lets the next onAvailable
     * forward to q again. Under lock h it nulls j and k, stores the current uptime in l, logs, and
     * passes DISCONNECTED to each observer in g; with k null, later onCapabilitiesChanged and
     * onLost calls are ignored until onAvailable sets k again.
     */
    public void clearCache() {
        io.sentry.android.core.internal.util.b provider = (io.sentry.android.core.internal.util.b) this.target;
        provider.m.set(false);
        io.sentry.util.a lock = provider.h;
        lock.e();
        try {
            provider.j = null;
            provider.k = null;
            // getClass() here and throughout this class only forces a NullPointerException when
            // the value is null; its result is discarded.
            provider.f.getClass();
            provider.l = SystemClock.uptimeMillis();
            provider.d.getLogger().log(io.sentry.SentryLevel.DEBUG, "Cache cleared - network lost/unavailable");
            ArrayList observers = provider.g;
            int size = observers.size();
            for (int i = 0; i < size; i++) {
                ((io.sentry.IConnectionStatusProvider.IConnectionStatusObserver) observers.get(i)).onConnectionStatusChanged(io.sentry.IConnectionStatusProvider.ConnectionStatus.DISCONNECTED);
            }
        } catch (Throwable th) {
            // The lock is closed on both exits; if close itself fails while another throwable is
            // in flight, that failure is added as suppressed so the original still propagates. The
            // same pattern recurs below.
            try {
                lock.close();
            } catch (Throwable th2) {
                th.addSuppressed(th2);
            }
            throw th;
        }
        lock.close();
    }

    @Override
    public void onAvailable(Network network) {
        // Only types 1, 2 and 3 act on availability; type 1 logs and runs the monitor's
        // checkReconnectAfterRevoke, and other types reach the NetworkCallback default.
        int type = this.callbackType;
        if (type == 1) {
            network.getClass();
            NetworkChangeMonitor.LOG.debug("Network available: " + network);
            NetworkChangeMonitor.checkReconnectAfterRevoke((NetworkChangeMonitor) this.target);
            return;
        }
        if (type == 2) {
            network.getClass();
            // quiet suppresses only the debug line; the network is handed to the controller.
            if (!((MobileController) this.target).quiet) {
                MobileController.logger.debug("Network available: network handle = " + network + ": " + network);
            }
            ((MobileController) this.target).onNetworkAvailable(this, network);
            return;
        }
        if (type == 3) {
            io.sentry.android.core.internal.util.b provider = (io.sentry.android.core.internal.util.b) this.target;
            // k is overwritten on every call, even when the forward below is skipped.
            provider.k = network;
            // getAndSet lets only the first availability after m was false forward: it returns
            // false once and sets true, and later calls skip until clearCache resets m. Example:
            // onAvailable(A) then onAvailable(B) forwards only A to q, yet k ends as B.
            if (!provider.m.getAndSet(true)) {
                io.sentry.util.a aVar = io.sentry.android.core.internal.util.b.p;
                aVar.e();
                try {
                    ArrayList callbacks = io.sentry.android.core.internal.util.b.q;
                    int size = callbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((ConnectivityManager.NetworkCallback) callbacks.get(i)).onAvailable(network);
                    }
                } catch (Throwable th) {
                    try {
                        aVar.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
                aVar.close();
            }
            return;
        }
        super.onAvailable(network);
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        int type = this.callbackType;
        // Any capabilities change counts as met; the capabilities themselves are not inspected in
        // this branch.
        if (type == 0) {
            network.getClass();
            networkCapabilities.getClass();
            androidx.work.Logger.get().debug(androidx.work.Logger.tagWithPrefix("WorkConstraintsTracker"), "NetworkRequestConstraintController onCapabilitiesChanged callback");
            ((ConstraintStateChannel) this.target).send(androidx.work.impl.constraints.ConstraintsState.ConstraintsMet.INSTANCE);
            return;
        }
        // Type 1 only logs capability changes; no reconnect check or map update happens here.
        if (type == 1) {
            network.getClass();
            networkCapabilities.getClass();
            NetworkChangeMonitor.LOG.debug("Capabilities changed: " + network + " " + networkCapabilities);
            return;
        }
        if (type == 2) {
            ((MobileController) this.target).onCapabilitiesChanged(networkCapabilities);
            return;
        }
        if (type == 3) {
            io.sentry.android.core.internal.util.b provider = (io.sentry.android.core.internal.util.b) this.target;
            // Events for a network other than k, including every event while k is null, are
            // dropped whole, the forward to q included.
            if (network.equals(provider.k)) {
                NetworkCapabilities networkCapabilities2 = provider.j;
                // Observers are only notified when a tracked capability or transport changed
                boolean changed;
                if ((networkCapabilities2 == null) != (networkCapabilities == null)) {
                    changed = true;
                } else if (networkCapabilities2 == null) {
                    changed = false;
                } else {
                    changed = false;
                    // Each capability in s except 0 is compared between j and the new
                    // capabilities; the first difference sets changed. Example: a capability
                    // listed in s that j has and the new set lacks makes observers be told, while
                    // a difference in a capability not listed in s is not seen.
                    for (int i3 : io.sentry.android.core.internal.util.b.s) {
                        if (i3 != 0 && networkCapabilities2.hasCapability(i3) != networkCapabilities.hasCapability(i3)) {
                            changed = true;
                            break;
                        }
                    }
                    if (!changed) {
                        // Transports in r are compared only when no capability differed; a 0 entry
                        // is not skipped here.
                        for (int i4 : io.sentry.android.core.internal.util.b.r) {
                            if (networkCapabilities2.hasTransport(i4) != networkCapabilities.hasTransport(i4)) {
                                changed = true;
                                break;
                            }
                        }
                    }
                }
                if (changed) {
                    // Z receives the new capabilities before z() is asked for the status passed to
                    // every observer in g.
                    provider.Z(networkCapabilities);
                    io.sentry.IConnectionStatusProvider.ConnectionStatus status = provider.z();
                    io.sentry.util.a lock = provider.h;
                    lock.e();
                    try {
                        ArrayList observers = provider.g;
                        int size = observers.size();
                        for (int i = 0; i < size; i++) {
                            ((io.sentry.IConnectionStatusProvider.IConnectionStatusObserver) observers.get(i)).onConnectionStatusChanged(status);
                        }
                    } catch (Throwable th) {
                        try {
                            lock.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                        throw th;
                    }
                    lock.close();
                }
                // The forward to q runs for every event on the matching network, whether or not
                // changed was set.
                io.sentry.util.a callbackLock = io.sentry.android.core.internal.util.b.p;
                callbackLock.e();
                try {
                    ArrayList callbacks = io.sentry.android.core.internal.util.b.q;
                    int size = callbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((ConnectivityManager.NetworkCallback) callbacks.get(i)).onCapabilitiesChanged(network, networkCapabilities);
                    }
                } catch (Throwable th3) {
                    try {
                        callbackLock.close();
                    } catch (Throwable th4) {
                        th3.addSuppressed(th4);
                    }
                    throw th3;
                }
                callbackLock.close();
            }
            return;
        }
        super.onCapabilitiesChanged(network, networkCapabilities);
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        // Only type 1 tracks link properties.
        if (this.callbackType != 1) {
            super.onLinkPropertiesChanged(network, linkProperties);
            return;
        }
        network.getClass();
        linkProperties.getClass();
        NetworkChangeMonitor.LOG.debug("Link properties changed: " + network + " " + linkProperties);
        NetworkChangeMonitor networkChangeMonitor = (NetworkChangeMonitor) this.target;
        NetworkChangeMonitor.checkReconnectAfterRevoke(networkChangeMonitor);
        // getInterfaceName can return null; HashMap accepts a null key, so such a network is
        // stored under null like any named interface.
        String interfaceName = linkProperties.getInterfaceName();
        // The network handle, as a decimal string, is the key for interfaceNames and the element
        // of networkHandles sets.
        String handle = String.valueOf(network.getNetworkHandle());
        // Stays "Unknown" when capabilities are null, none of the listed transports is present, or
        // the lookup throws.
        String networkType = "Unknown";
        try {
            Context context = networkChangeMonitor.context;
            context.getClass();
            Object systemService = context.getSystemService(Context.CONNECTIVITY_SERVICE);
            systemService.getClass();
            ConnectivityManager connectivityManager = (ConnectivityManager) systemService;
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            if (networkCapabilities != null) {
                // The first match wins, so Wi-Fi under a VPN reports "Wi-Fi".
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) {
                    networkType = "Wi-Fi";
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                    networkType = "Bluetooth";
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    networkType = "Cellular";
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    networkType = "VPN";
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    networkType = "Ethernet";
                }
            }
        } catch (Exception e) {
            NetworkChangeMonitor.LOG.error("Error getting network type", e);
        }
        // interfaceNames maps handle to interface, and networkHandles maps interface to its
        // handles. A repeated change for a handle overwrites the first and is deduplicated by the
        // set.
        networkChangeMonitor.interfaceNames.put(handle, interfaceName);
        HashMap networkHandles = networkChangeMonitor.networkHandles;
        if (!networkHandles.containsKey(interfaceName)) {
            networkHandles.put(interfaceName, new HashSet());
        }
        Object handles = networkHandles.get(interfaceName);
        handles.getClass();
        ((HashSet) handles).add(handle);
        // Reported on every link change, even when the handle was already recorded for this
        // interface.
        NetworkChangeMonitor.reportNetworkHandle(handle, interfaceName, networkType);
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public final void onLost(Network network) {
        int type = this.callbackType;
        // Type 0 does not look at which network was lost and reports the constraint unmet with the
        // connectivity stop reason.
        if (type == 0) {
            network.getClass();
            androidx.work.Logger.get().debug(androidx.work.Logger.tagWithPrefix("WorkConstraintsTracker"), "NetworkRequestConstraintController onLost callback");
            ((ConstraintStateChannel) this.target).send(new androidx.work.impl.constraints.ConstraintsState.ConstraintsNotMet(androidx.work.WorkInfo.STOP_REASON_CONSTRAINT_CONNECTIVITY));
            return;
        }
        if (type == 1) {
            network.getClass();
            NetworkChangeMonitor.LOG.debug("Network lost: " + network);
            NetworkChangeMonitor networkChangeMonitor = (NetworkChangeMonitor) this.target;
            NetworkChangeMonitor.checkReconnectAfterRevoke(networkChangeMonitor);
            // Same decimal handle key that onLinkPropertiesChanged stored.
            String handle = String.valueOf(network.getNetworkHandle());
            HashMap interfaceNames = networkChangeMonitor.interfaceNames;
            HashMap networkHandles = networkChangeMonitor.networkHandles;
            // A handle never recorded by onLinkPropertiesChanged is ignored after the log and
            // reconnect check.
            if (interfaceNames.containsKey(handle)) {
                String interfaceName = (String) interfaceNames.get(handle);
                if (networkHandles.containsKey(interfaceName)) {
                    Object handles = networkHandles.get(interfaceName);
                    handles.getClass();
                    ((HashSet) handles).remove(handle);
                    // Example: wlan0 holds handles {A, B}; losing A leaves {B} and nothing is
                    // reported; losing B empties the set, removes wlan0 and reports it with handle
                    // "0" and an empty type.
                    Object remaining = networkHandles.get(interfaceName);
                    remaining.getClass();
                    if (((HashSet) remaining).isEmpty()) {
                        networkHandles.remove(interfaceName);
                    }
                }
                // Also true when the interface had no set to begin with, so that case reports
                // handle "0" as well.
                if (!networkHandles.containsKey(interfaceName)) {
                    NetworkChangeMonitor.reportNetworkHandle("0", interfaceName, "");
                }
                interfaceNames.remove(handle);
                return;
            }
            return;
        }
        // Every type other than 0, 1 and 2 reaches this branch and casts target to the Sentry b
        // class.
        if (type != 2) {
            if (network.equals(((io.sentry.android.core.internal.util.b) this.target).k)) {
                // clearCache runs before the callbacks in q hear of the loss, and it nulls k, so a
                // repeated onLost for the same network is ignored.
                clearCache();
                io.sentry.util.a lock = io.sentry.android.core.internal.util.b.p;
                lock.e();
                try {
                    ArrayList callbacks = io.sentry.android.core.internal.util.b.q;
                    int size = callbacks.size();
                    for (int j = 0; j < size; j++) {
                        ((ConnectivityManager.NetworkCallback) callbacks.get(j)).onLost(network);
                    }
                } catch (Throwable th) {
                    try {
                        lock.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
                lock.close();
            }
            return;
        }
        network.getClass();
        if (!((MobileController) this.target).quiet) {
            MobileController.logger.debug("onLost: " + network);
        }
        ((MobileController) this.target).onNetworkLost(this, network);
    }

    @Override
    public void onUnavailable() {
        int type = this.callbackType;
        // Type 2 drops the event: neither the controller nor the default handler is called.
        if (type == 2) {
            return;
        }
        if (type != 3) {
            super.onUnavailable();
            return;
        }
        // No network is given, so type 3 clears state whatever k holds and then forwards to q.
        clearCache();
        io.sentry.util.a aVar = io.sentry.android.core.internal.util.b.p;
        aVar.e();
        try {
            ArrayList callbacks = io.sentry.android.core.internal.util.b.q;
            int size = callbacks.size();
            for (int j = 0; j < size; j++) {
                ((ConnectivityManager.NetworkCallback) callbacks.get(j)).onUnavailable();
            }
        } catch (Throwable th) {
            try {
                aVar.close();
            } catch (Throwable th2) {
                th.addSuppressed(th2);
            }
            throw th;
        }
        aVar.close();
    }
}
