/*
 * Owner uids come only from the test-filled owners map, keyed by protocol and both address:port
 * pairs, so a connection is known only once a test adds it.
 */
package standin;

import android.net.ConnectivityManager;
import android.net.VpnService;
import android.os.Build;
import android.os.Process;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;

/**
 * Stand-in for the phone's connectivity service's answer to getConnectionOwnerUid, which Robolectric lacks
 * (its service answers 0, root, for every connection). Everything else is Robolectric's
 * ShadowConnectivityManager. As on the phone, only the app that holds the VPN (VpnService.prepare gives
 * null) may ask, else SecurityException; a connection the phone does not know gives Process.INVALID_UID.
 */
@Implements(ConnectivityManager.class)
public class ShadowConnectionOwners extends ShadowConnectivityManager {
    /** The owner uid of each connection the phone knows, by key(protocol, local, remote). */
    public static final Map<String, Integer> owners = new ConcurrentHashMap<>();

    public static String key(int protocol, InetSocketAddress local, InetSocketAddress remote) {
        return protocol + " " + local.getAddress().getHostAddress() + ":" + local.getPort() + " "
                + remote.getAddress().getHostAddress() + ":" + remote.getPort();
    }

    @Implementation(minSdk = Build.VERSION_CODES.Q)
    protected int getConnectionOwnerUid(int protocol, InetSocketAddress local, InetSocketAddress remote) {
        if (VpnService.prepare(RuntimeEnvironment.getApplication()) != null) {
            throw new SecurityException("the caller is not the active VPN");
        }
        Integer uid = owners.get(key(protocol, local, remote));
        return uid != null ? uid : Process.INVALID_UID;
    }
}
