/*
 * A thin wrapper that passes tag, message and throwable to Log.e unchanged.
 */
package unnamed;

import android.util.Log;

/** Writes library messages to the Android log under a tag. */
public final class LogUtil {
    private LogUtil() {
    }

    public static void error(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }
}
