/*
 * protect always succeeds and records fd in protectedFds, which resetState clears between tests.
 */
package standin;

import android.net.VpnService;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowVpnService;

/**
 * Stand-in for the system side of VpnService.protect(int) (netd, absent on Robolectric): the socket
 * counts as kept out of the tunnel and is remembered. Consent (prepare) is Robolectric's own.
 */
@Implements(VpnService.class)
public class ShadowTunnelVpnService extends ShadowVpnService {
    public static final Set<Integer> protectedFds = Collections.synchronizedSet(new HashSet<>());

    @Resetter
    public static void resetState() {
        ShadowVpnService.reset();
        protectedFds.clear();
    }

    @Implementation
    protected boolean protect(int fd) {
        protectedFds.add(fd);
        return true;
    }
}
