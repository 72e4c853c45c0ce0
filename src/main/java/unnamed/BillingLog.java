/*
 * Thin wrappers over android.util.Log.w, so billing warnings pass through one place.
 */
package unnamed;

import android.util.Log;

/** Warnings of the billing client under its tag. */
public final class BillingLog {

    private BillingLog() {
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void warn(String tag, String message, Throwable t) {
        Log.w(tag, message, t);
    }
}
