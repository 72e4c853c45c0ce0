/*
 * Decides from a task's root intent whether the removed task was started from the launcher.
 */
package com.zaldera.speedifysdk;

import android.content.Intent;

/**
 * Tells whether a removed task is the app's own main task (started from the launcher), whose
 * removal ends the services; tasks of the helper dialogs do not count.
 */
public final class StopIntentChecker {
    private StopIntentChecker() {
    }

    public static boolean isStopIntent(Intent rootIntent) {
        // A null intent, another action or a missing launcher category all give false, so only a
        // MAIN plus LAUNCHER root counts.
        return rootIntent != null && Intent.ACTION_MAIN.equals(rootIntent.getAction())
                && rootIntent.hasCategory(Intent.CATEGORY_LAUNCHER);
    }
}
