/*
 * Reads a boolean from the app manifest's meta-data, using the UI object as the Context; the
 * volatile fields let threads see the same billing objects and cached flag.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import com.zaldera.speedifyandroid.ZalderaUI;

public final class BillingOverrides {
    public volatile MessagingHelper billingHelper;
    public volatile BillingManager purchaseManager;
    public volatile boolean testingFlagCached;
    public final ZalderaUI ui;

    public BillingOverrides(ZalderaUI ui) {
        this.ui = ui;
    }

    /**
     * Any failure here, such as a missing package entry or a manifest without meta-data (metaData
     * is then null), is logged and returned as false.
     */
    public final boolean isBillingOverridesTestingEnabled() {
        try {
            Context context = this.ui;
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getBoolean("com.google.android.play.billingclient.enableBillingOverridesTesting", false);
        } catch (Exception e) {
            BillingLog.warn("BillingClient", "Unable to retrieve metadata value for enableBillingOverridesTesting.", e);
            return false;
        }
    }
}
