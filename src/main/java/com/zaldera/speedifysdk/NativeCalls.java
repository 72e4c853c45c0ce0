package com.zaldera.speedifysdk;

/**
 * Native entry points of the Zaldera libraries.
 */
public final class NativeCalls {

    public static final NativeCalls INSTANCE = new NativeCalls();

    static {
        // Both libraries load when this class is first initialized, in this order, before any
        // native method here can run. A missing library makes class initialization fail.
        System.loadLibrary("zaldera_daemon");
        System.loadLibrary("zaldera_sdk");
    }

    // private constructor - only used during static initialization
    private NativeCalls() {
    }

    public static final native void createSDK(String UA, int logLevel);

    public static final native void destroySDK();

    /**
     * start the sdk main loop for tunnel message handling
     */
    public static final native void startSDKEventThread(Object sdk);

    public static final native void stopSDKEventThread();

    public static final native void readRawMessage(String tag);

    public static final native void sendRawMessage(String message, String tag);

    public static final native void subscribeRawMessage(String tag);

    public static final native String getAppBlockerSettings();

    public static final native int zalderaMain(String versionName, String versionCode, String execDir, String dataDir, String locale, int logVerbosity, int logMaxSizeKb);

    /**
     * DaemonService checks this before showing the notification again after an early
     * onTaskRemoved.
     */
    public static final native boolean daemonStopped();
}
