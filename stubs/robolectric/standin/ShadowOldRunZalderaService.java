package standin;

import com.zaldera.speedifyandroid.RunZalderaService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the oldest version's native library (ndkWrapper) behind RunZalderaService: nothing is
 * loaded, and its daemon start hands on to the engine stand-in.
 */
@Implements(RunZalderaService.class)
public class ShadowOldRunZalderaService extends org.robolectric.shadows.ShadowService {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected int zalderaMain(String path, String datapath, String androidVersion) {
        return Engine.get().zalderaMain(path, datapath, androidVersion);
    }

    @Implementation
    protected void setUuid(String uuid) {
        Engine.get().settings.put("uuid", uuid);
    }
}
