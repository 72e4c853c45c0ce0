// Stand-in for the Fabric SDK (not served by Maven): it is never initialized here.
package io.fabric.sdk.android;

public class Fabric {
    public static boolean isInitialized() {
        // Always false in this stub, unlike Fabric, which gives true once Fabric.with has run.
        return false;
    }
}
