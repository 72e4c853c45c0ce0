/*
 * Runnable that applies value as the night mode of activity through
 * NightModeHelper.applyNightMode.
 */
package unnamed;

import android.app.Activity;

/** Applies theme value to activity on the UI thread (NightModeHelper.applyNightMode). */
public final class NightModeTask implements Runnable {
    public final int value;
    public final int kind;
    public final Activity activity;

    public NightModeTask(int value, int kind, Activity activity) {
        this.value = value;
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        NightModeHelper.applyNightMode(this.activity, this.value);
    }
}
