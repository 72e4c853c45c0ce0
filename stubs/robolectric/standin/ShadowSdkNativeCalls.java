/*
 * Calls pass to the shared Engine singleton: createSDK ignores ua and logLevel, and daemonStopped
 * reads the engine's flag instead of native state.
 */
package standin;

import com.zaldera.speedifysdk.NativeCalls;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the SDK's native libraries: no library is loaded, and each native method hands on to
 * the engine stand-in ({@link Engine}).
 */
@Implements(NativeCalls.class)
public class ShadowSdkNativeCalls {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void createSDK(String ua, int logLevel) {
        Engine.get().createSDK();
    }

    @Implementation
    protected static void destroySDK() {
        Engine.get().destroySDK();
    }

    @Implementation
    protected static void startSDKEventThread(Object sdk) {
        Engine.get().runEventThread(sdk);
    }

    @Implementation
    protected static void stopSDKEventThread() {
        Engine.get().stopEventThread();
    }

    @Implementation
    protected static void readRawMessage(String tag) {
        Engine.get().reread(tag);
    }

    @Implementation
    protected static void sendRawMessage(String message, String tag) {
        Engine.get().onCommand(message, tag);
    }

    @Implementation
    protected static void subscribeRawMessage(String tag) {
        Engine.get().subscribe(tag);
    }

    @Implementation
    protected static String getAppBlockerSettings() {
        return Engine.get().appBlockerSettings;
    }

    @Implementation
    protected static int zalderaMain(String a, String b, String c, String d, String e, int f, int g) {
        return Engine.get().zalderaMain(a, b, c, d, e, f, g);
    }

    @Implementation
    protected static boolean daemonStopped() {
        return Engine.get().daemonStopped;
    }
}
