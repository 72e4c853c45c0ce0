/*
 * Wraps Android 13 (API 33) back-callback and PackageManager flag calls; these types do not exist
 * below API 33, so callers must check the SDK level first.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

/** API 33+ forms: the back callback registration and the flags objects of PackageManager lookups. */
public final class BackDispatcherCompat {

    private BackDispatcherCompat() {
    }

    public static void registerCallback(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
        // Default priority, so callbacks registered with a higher priority run first.
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }

    public static PackageManager.PackageInfoFlags packageInfoFlags() {
        // Flag 0 asks for no extra package details.
        return PackageManager.PackageInfoFlags.of(0);
    }

    /** GET_META_DATA, as the int form below API 33 uses. */
    public static PackageManager.PackageInfoFlags getPackageInfoFlags() {
        return PackageManager.PackageInfoFlags.of(PackageManager.GET_META_DATA);
    }

    /** GET_META_DATA, as the int form below API 33 uses. */
    public static PackageManager.ApplicationInfoFlags getApplicationInfoFlags() {
        return PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA);
    }
}
