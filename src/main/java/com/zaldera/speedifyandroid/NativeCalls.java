/*
 * Loads the zaldera_daemon native library when the class is initialized, so setFdsanFatal can be
 * called.
 */
package com.zaldera.speedifyandroid;

public abstract class NativeCalls {
    static {
        System.loadLibrary("zaldera_daemon");
    }

    public static final native void setFdsanFatal(boolean fatal);
}
