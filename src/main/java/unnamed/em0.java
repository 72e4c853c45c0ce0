package unnamed;

import android.util.Log;

/** Billing library log lines. */
public final class em0 {
    private em0() {
    }

    public static void h(String tag, String message) {
        Log.w(tag, message);
    }

    public static void i(String tag, String message, Throwable t) {
        Log.w(tag, message, t);
    }
}
