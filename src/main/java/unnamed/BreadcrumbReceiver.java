/*
 * Turns each received broadcast into one Sentry breadcrumb from its category, message and level
 * extras. Missing category or message extras are passed on as null. A level name SentryLevel does
 * not know makes valueOf throw; the exception is caught and logged, and that breadcrumb is
 * dropped.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaldera.speedifyandroid.ZalderaUI;

import io.sentry.Breadcrumb;
import io.sentry.Sentry;
import io.sentry.SentryLevel;

import java.util.Locale;

/**
 * Receives "onBreadcrumb" (category, message, level) from the app's other processes while the main
 * screen is up and records it as a Sentry breadcrumb.
 */
public final class BreadcrumbReceiver extends BroadcastReceiver {
    public final ZalderaUI ui;

    public BreadcrumbReceiver(ZalderaUI ui) {
        this.ui = ui;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            Breadcrumb breadcrumb = new Breadcrumb();
            breadcrumb.setCategory(intent.getStringExtra("category"));
            breadcrumb.setMessage(intent.getStringExtra("message"));
            String level = intent.getStringExtra("level");
            if (level != null) {
                // Upper-casing with Locale.US turns "warning" into WARNING on any device; under a
                // Turkish default locale, "info" would become "İNFO" and match nothing.
                breadcrumb.setLevel(SentryLevel.valueOf(level.toUpperCase(Locale.US)));
            }
            Sentry.addBreadcrumb(breadcrumb);
        } catch (Exception e) {
            ZalderaUI.logger.errorWithException("failed to add breadcrumb", e);
        }
    }
}
