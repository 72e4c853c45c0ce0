package unnamed;

import android.os.StrictMode;

/**
 * StrictMode VM checks of newer platform levels, applied only where the platform has them.
 */
public final class VmPolicyHelper {
    private VmPolicyHelper() {
    }

    /**
     * Both detect methods were added in API 31. Calling this on an older platform fails, so
     * callers check the level first.
     */
    public static void applyNewPolicies(StrictMode.VmPolicy.Builder builder) {
        builder.detectUnsafeIntentLaunch();
        builder.detectIncorrectContextUse();
    }
}
