/*
 * App-blocker settings come from the Engine's field, not from native code.
 */
package standin;

import com.zaldera.speedifyandroid.ZalderaVpnService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedList;

/** Stand-in for the oldest version's native library (ndkWrapper) behind ZalderaVpnService: nothing is loaded. */
@Implements(ZalderaVpnService.class)
public class ShadowOldZalderaVpnService extends ShadowTunnelVpnService {
    /** The class's static set-up without its library load. */
    @Implementation
    protected static void __staticInitializer__() {
        ReflectionHelpers.setStaticField(ZalderaVpnService.class, "logTag", ZalderaVpnService.class.getName());
        ReflectionHelpers.setStaticField(ZalderaVpnService.class, "protectedSockets", new LinkedList<Object>());
    }

    @Implementation
    protected String getAppBlockerSettings() {
        return Engine.get().appBlockerSettings;
    }
}
