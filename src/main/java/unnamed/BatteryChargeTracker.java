package unnamed;

/**
 * Abstract holder of the tag built by WorkLogger.tagFor.
 */
public abstract class BatteryChargeTracker {
    public static final String TAG = WorkLogger.tagFor("BatteryChrgTracker");
}
