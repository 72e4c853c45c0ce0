package unnamed;

/**
 * Abstract holder of the tag built by WorkManager's Logger.tagWithPrefix.
 */
public abstract class BatteryChargeTracker {
    public static final String TAG = androidx.work.Logger.tagWithPrefix("BatteryChrgTracker");
}
