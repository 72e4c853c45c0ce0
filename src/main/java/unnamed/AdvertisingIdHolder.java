/*
 * Process-wide holder of the advertising id, shared by every caller.
 */
package unnamed;

import android.content.Context;

/**
 * The device's advertising id, once known (MessagingHelper.pullAdNews sends it). Nothing in the
 * app looks it up, so it stays null until set.
 */
public final class AdvertisingIdHolder {
    private static AdvertisingIdHolder instance;

    /**
     * Volatile so a value set on one thread is seen by readers on others.
     */
    public volatile String advertisingId;

    /**
     * Created on the first call under the class lock, so concurrent first callers get the same
     * instance.
     */
    public static synchronized AdvertisingIdHolder getInstance(Context context) {
        if (instance == null) {
            instance = new AdvertisingIdHolder();
        }
        return instance;
    }
}
