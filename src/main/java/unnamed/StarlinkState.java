/*
 * Only static state. lastNotificationTime is a plain mutable long with no synchronisation here.
 */
package unnamed;

/** When the last Starlink alert was shown (AlertHandler.processStarlinkAlerts). */
public final class StarlinkState {
    public static final ClassLogger logger = new ClassLogger(StarlinkState.class);
    /** System time in ms of the last Starlink notification; 0 when none is on record. */
    public static long lastNotificationTime = 0L;

    private StarlinkState() {
    }
}
