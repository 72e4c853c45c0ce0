/*
 * Applies a day or night theme choice to an activity and adjusts window insets and padding for
 * automotive devices and the newest Android release. applyNightMode is the entry point: off the
 * main thread it reposts itself through NightModeTask; on it, it turns the choice into a night
 * flag, asking isDarkModeSupported in the follow-system case, then sets the AppCompat default
 * night mode and the background color. Automotive devices get setAutomotiveInsetPolicy and
 * listeners on the background layout, while other devices on the newest release get an insets
 * listener and matching light or dark system bars. isDarkModeSupported keeps its answer in a
 * static field.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.os.Looper;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.webkit.WebViewFeature;

import com.zaldera.speedifyandroid.R;

public abstract class NightModeHelper {
    public static final ClassLogger LOG = new ClassLogger(NightModeHelper.class);
    /**
     * Cached answer of isDarkModeSupported; null until a check gets as far as the WebView package
     * version.
     */
    public static Boolean darkModeSupported;

    /**
     * Pads the view just enough that system insets do not cover it: each side's padding is the
     * inset minus the view's distance from that edge of the root, never below zero. E.g. a top
     * inset of 80 with the view at y=50 gives top padding 30. A view not yet laid out keeps
     * distances 0 and takes the full insets; failures are logged, not thrown.
     */
    public static void applyAutomotiveInsets(View view) {
        try {
            WindowInsetsCompat holders = ViewCompat.getRootWindowInsets(view);
            View rootView = view.getRootView();
            if (holders == null || rootView == null) {
                return;
            }
            Insets systemInsets = holders.getInsets(519);
            int left = 0, top = 0, right = 0, bottom = 0;
            if (view.getWidth() > 0 && view.getHeight() > 0) {
                int[] viewCoordinates = new int[2];
                view.getLocationInWindow(viewCoordinates);
                left = Math.max(0, viewCoordinates[0]);
                top = Math.max(0, viewCoordinates[1]);
                right = Math.max(0, rootView.getWidth() - (viewCoordinates[0] + view.getWidth()));
                bottom = Math.max(0, rootView.getHeight() - (viewCoordinates[1] + view.getHeight()));
            }
            Insets pads = Insets.of(
                    Math.max(0, systemInsets.left - left),
                    Math.max(0, systemInsets.top - top),
                    Math.max(0, systemInsets.right - right),
                    Math.max(0, systemInsets.bottom - bottom)
            );
            // Skipping an unchanged padding avoids setPadding, which requests another layout.
            if (!pads.equals(Insets.of(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom()))) {
                view.setPadding(pads.left, pads.top, pads.right, pads.bottom);
            }
        } catch (Exception e) {
            LOG.errorWithException("error setting automotive insets", e);
        }
    }

    /**
     * On Android R and later the decor stops fitting system windows so content can draw behind the
     * bars; older releases OR flag bits into the decor's system UI visibility instead.
     */
    public static final void setAutomotiveInsetPolicy(Window window) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                WindowCompat.setDecorFitsSystemWindows(window, false);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowCompat.setDecorFitsSystemWindows(window, false);
            } else {
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 1792);
            }
        } catch (Exception e) {
            LOG.errorWithException("error setting automotive inset policy", e);
        }
    }

    /**
     * Only answers reached after examining the WebView package are cached; a FORCE_DARK check that
     * throws or says no, or a missing package, returns false and is retried on the next call.
     * Support also needs one of three WebView package names and a version code of at least
     * 410301410.
     */
    public static final boolean isDarkModeSupported(Context context) {
        Boolean supportCache = darkModeSupported;
        if (supportCache != null) {
            return supportCache.booleanValue();
        }
        boolean forceDarkSupported;
        try {
            forceDarkSupported = WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK);
        } catch (Exception e) {
            LOG.errorWithException("error checking for dark mode support", e);
            return false;
        }
        if (!forceDarkSupported) {
            return false;
        }
        PackageInfo pkg = WebViewCompatHolder.getWebViewPackage(context);
        if (pkg == null) {
            return false;
        }
        boolean isBuiltInWebView = TextUtils.equals(pkg.packageName, "com.google.android.webview")
                || TextUtils.equals(pkg.packageName, "com.android.webview")
                || TextUtils.equals(pkg.packageName, "app.vanadium.webview");
        boolean isSupported = isBuiltInWebView && pkg.versionCode >= 410301410;
        darkModeSupported = isSupported;
        return isSupported;
    }

    public static final void scheduleActivityTask(final Activity activity) {
        // Hands the activity to a DispatchRunnable run on ConcurrencyUtils' shared executor, off
        // the caller's thread.
        ConcurrencyUtils.postToExecutor(new DispatchRunnable(14, activity));
    }

    public static final void applyNightMode(Activity activity, int val) {
        // Off the main thread the same call is reposted to the UI thread and this invocation
        // returns.
        if (!Looper.getMainLooper().isCurrentThread()) {
            activity.runOnUiThread(new NightModeTask(val, 1, activity));
            return;
        }
        boolean isNight = false;
        // 0 forces night, 1 forces light, and any other value follows the system only when
        // isDarkModeSupported, otherwise light. E.g. 2 on a supported device whose configuration
        // reports night sets isNight true.
        if (val == 0) {
            LOG.debug("setting night_yes");
            isNight = true;
        } else if (val != 1) {
            if (!isDarkModeSupported(activity)) {
                LOG.debug("setting night forcing light");
            } else {
                LOG.debug("setting night_follow_system");
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                try {
                    // If reading the configuration throws, isNight stays false and the light theme
                    // is used.
                    isNight = (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
                } catch (Exception e) {
                    LOG.error("error checking for dark mode");
                }
            }
        } else {
            LOG.debug("setting night_no");
        }
        // The color is chosen from isNight before the night mode below is applied.
        int background = activity.getColor(isNight ? R.color.dark : R.color.light);
        try {
            if (isNight) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
        } catch (Exception e) {
            LOG.errorWithException("error setting background", e);
        }
        try {
            View bgLayout = activity.findViewById(R.id.backgroundLayout);
            if (bgLayout != null) {
                bgLayout.setBackgroundColor(background);
            }
        } catch (Exception e) {
            LOG.errorWithException("error setting background", e);
        }
        if (AutomotiveDetector.isAutomotive(activity)) {
            Window window = activity.getWindow();
            setAutomotiveInsetPolicy(window);
            try {
                View bgLayout = activity.findViewById(R.id.backgroundLayout);
                if (bgLayout != null) {
                    ViewCompat.setOnApplyWindowInsetsListener(bgLayout, new MultiHandler(25));
                    // the tag marks that the layout listener was already added
                    Object tag = bgLayout.getTag(R.id.backgroundLayout);
                    if (tag == null) {
                        bgLayout.setTag(R.id.backgroundLayout, Boolean.TRUE);
                        // setOnApplyWindowInsetsListener replaces any earlier listener, so
                        // repeating it each call is harmless, whereas addOnLayoutChangeListener
                        // stacks listeners, which the tag check limits to one.
                        bgLayout.addOnLayoutChangeListener(new LayoutChangeListener());
                    }
                    // Asks for insets to be dispatched again so the new listener runs now rather
                    // than at the next inset change.
                    bgLayout.requestApplyInsets();
                }
            } catch (Exception e) {
                LOG.errorWithException("error setting automotive insets", e);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            try {
                View bgLayout = activity.findViewById(R.id.backgroundLayout);
                if (bgLayout != null) {
                    ViewCompat.setOnApplyWindowInsetsListener(bgLayout, new MultiHandler(26));
                    bgLayout.requestApplyInsets();
                }
            } catch (Exception e) {
                LOG.errorWithException("error setting insets", e);
            }
            try {
                Window window = activity.getWindow();
                activity.getWindow().getDecorView();
                WindowInsetsControllerCompat insetsController;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    insetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    insetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
                } else {
                    insetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
                }
                // Light bars, which show dark icons, are requested only for the light theme.
                boolean lightBars = !isNight;
                insetsController.setAppearanceLightStatusBars(lightBars);
                insetsController.setAppearanceLightNavigationBars(lightBars);
            } catch (Exception e) {
                LOG.errorWithException("error setting insets appearance", e);
            }
        }
    }
}
