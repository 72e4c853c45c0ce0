/*
 * Adds FLAG_IMMUTABLE to the caller's flags by bitwise OR, e.g. FLAG_UPDATE_CURRENT becomes
 * FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE; flags that already hold it come back unchanged.
 */
package com.zaldera.speedifysdk;

import android.app.PendingIntent;

/**
 * PendingIntent flags with FLAG_IMMUTABLE added, which Android 12 (API 31) and later require (a
 * PendingIntent without FLAG_IMMUTABLE or FLAG_MUTABLE throws there).
 */
public final class PendingIntentFlags {
    private PendingIntentFlags() {
    }

    public static int withImmutable(int flags) {
        return flags | PendingIntent.FLAG_IMMUTABLE;
    }

    public static int get(int flags) {
        return withImmutable(flags);
    }
}
