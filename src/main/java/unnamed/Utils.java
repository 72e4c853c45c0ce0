/*
 * Shared logging helper: recordEvent writes "event N" at info level through one class logger, for
 * example "event 4".
 */
package unnamed;

/** Small shared helpers. */
public final class Utils {
    public static final ClassLogger logger = new ClassLogger(Utils.class);

    private Utils() {
    }

    /**
     * Records an app event in the log (and through it in Sentry when that is on). 4: the VPN was
     * taken over by another VPN app.
     */
    public static void recordEvent(int event) {
        logger.info("event " + event);
    }
}
