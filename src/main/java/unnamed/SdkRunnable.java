/*
 * Only kind 1 does any work; every other kind returns without doing anything. Kind 1 reads
 * vpnState through EngineRegistry.getInt, passing -1 alongside the key, and hands the value to
 * updateLauncherShortcuts.
 */
package unnamed;

import com.zaldera.speedifyandroid.SDKWrapper;

/**
 * Work the client runs off its constructor's thread. Kind 1: sets the launcher shortcuts for the
 * last connection state the engine reported (pref vpnState).
 */
public final class SdkRunnable implements Runnable {
    public final SDKWrapper sdk;
    public final int kind;

    public SdkRunnable(SDKWrapper sdk, int kind) {
        this.sdk = sdk;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 1) {
            SDKWrapper.updateLauncherShortcuts(sdk, EngineRegistry.getInt(-1, "vpnState"));
        }
    }
}
