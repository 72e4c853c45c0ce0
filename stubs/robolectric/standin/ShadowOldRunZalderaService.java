/*
 * Daemon start and uuid go to the shared Engine: setUuid stores the uuid under "uuid" in the
 * engine's settings rather than in native code.
 */
package standin;

import com.zaldera.speedifyandroid.RunZalderaService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the oldest version's native library (ndkWrapper) behind RunZalderaService: nothing is
 * loaded, and its daemon start hands on to the engine stand-in, which then serves the oldest protocol
 * (OldEngineServer).
 */
@Implements(RunZalderaService.class)
public class ShadowOldRunZalderaService extends org.robolectric.shadows.ShadowService {
    /** The class's static set-up without its library load. */
    @Implementation
    protected static void __staticInitializer__() {
        ReflectionHelpers.setStaticField(RunZalderaService.class, "logTag", RunZalderaService.class.getName());
    }

    @Implementation
    protected int zalderaMain(String path, String datapath, String androidVersion) {
        int started = Engine.get().zalderaMain(path, datapath, androidVersion);
        if (!Engine.get().daemonStopped) {
            // the daemon runs (started now, or already by DaemonService): it speaks to the app's Websocket
            // service on 127.0.0.1:9330
            OldEngineServer.serve(Engine.get());
        }
        return started;
    }

    @Implementation
    protected void setUuid(String uuid) {
        Engine.get().settings.put("uuid", uuid);
    }
}
