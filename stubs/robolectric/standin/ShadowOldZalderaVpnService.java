package standin;

import com.zaldera.speedifyandroid.ZalderaVpnService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the oldest version's native library (ndkWrapper) behind ZalderaVpnService: nothing is loaded. */
@Implements(ZalderaVpnService.class)
public class ShadowOldZalderaVpnService extends ShadowTunnelVpnService {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected String getAppBlockerSettings() {
        return Engine.get().appBlockerSettings;
    }
}
