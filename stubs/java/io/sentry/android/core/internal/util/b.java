// Stands in for Sentry 8's AndroidConnectionStatusProvider state (R8 name b), read by NetworkCallbackDispatcher type 3; not in the served sentry-android-core 7.14.0.
package io.sentry.android.core.internal.util;

import android.net.Network;
import android.net.NetworkCapabilities;

import io.sentry.IConnectionStatusProvider;
import io.sentry.SentryOptions;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The connection-status provider's cached state: the last network (k) and its capabilities (j),
 * when they were cached (l), its observers (g, under h) and the callbacks sharing its one system
 * callback (q, under p).
 */
public final class b {
    /** Lock of the shared callback list q. */
    public static final io.sentry.util.a p = new io.sentry.util.a();
    public static final ArrayList q = new ArrayList();
    /** Transports compared when capabilities change: cellular, Wi-Fi, Ethernet, VPN. */
    public static final int[] r = {0, 1, 3, 4};
    /** Capabilities compared when they change: internet, validated. */
    public static final int[] s = {12, 16};

    public final SentryOptions d;
    /** Time source; only checked to be present. */
    public final Object f;
    public final ArrayList g = new ArrayList();
    public final io.sentry.util.a h = new io.sentry.util.a();
    public NetworkCapabilities j;
    public Network k;
    public long l;
    public final AtomicBoolean m = new AtomicBoolean(false);

    public b(SentryOptions options, Object timeProvider) {
        this.d = options;
        this.f = timeProvider;
    }

    /** Caches the new capabilities. */
    public void Z(NetworkCapabilities capabilities) {
        this.j = capabilities;
        this.l = android.os.SystemClock.uptimeMillis();
    }

    /** CONNECTED when the cached network has internet, DISCONNECTED otherwise. */
    public IConnectionStatusProvider.ConnectionStatus z() {
        NetworkCapabilities caps = this.j;
        if (caps == null) {
            return IConnectionStatusProvider.ConnectionStatus.DISCONNECTED;
        }
        return caps.hasCapability(12) ? IConnectionStatusProvider.ConnectionStatus.CONNECTED : IConnectionStatusProvider.ConnectionStatus.DISCONNECTED;
    }
}
