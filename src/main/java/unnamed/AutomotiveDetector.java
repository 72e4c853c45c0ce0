/*
 * Tells car hardware from a phone in car mode using the system feature and the UI mode.
 */
package unnamed;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

/** Whether the app runs on a car's own system (automotive) or a phone in car mode. */
public final class AutomotiveDetector {

    private AutomotiveDetector() {
    }

    public static boolean isAutomotive(Context context) {
        // True only on devices that declare the automotive system feature.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUTOMOTIVE);
    }

    public static boolean isCarMode(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // A missing UiModeManager counts as not in car mode.
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR;
    }
}
