/*
 * Wraps Activity.overrideActivityTransition, an API 34 method. Opening plays enter_activity with
 * no exit animation for the screen underneath, and closing plays exit_activity with no enter
 * animation, since 0 means none.
 */
package unnamed;

import android.app.Activity;

import com.zaldera.speedifyandroid.R;

/** API 34+ form of the app picker's slide-in and slide-out. */
public final class TransitionCompat {

    private TransitionCompat() {
    }

    public static void applyEnterTransition(Activity activity) {
        activity.overrideActivityTransition(Activity.OVERRIDE_TRANSITION_OPEN, R.anim.enter_activity, 0);
    }

    public static void applyExitTransition(Activity activity) {
        activity.overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE, 0, R.anim.exit_activity);
    }
}
