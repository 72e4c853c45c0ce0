/*
 * Registers lifecycle callbacks on a single activity, failing with NullPointerException on a null
 * argument before anything is registered.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;

public abstract class ActivityLifecycleHelper {
    public static final void registerLifecycleCallbacks(Activity activity, Application.ActivityLifecycleCallbacks activityLifecycleCallbacks) {
        // Calling getClass() dereferences each argument, so a null one throws before registration.
        activity.getClass();
        activityLifecycleCallbacks.getClass();
        activity.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }
}
