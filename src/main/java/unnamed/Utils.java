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

    /** value limited to [min, max]. */
    public static long coerceIn(long value, long min, long max) {
        if (min > max) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + ".");
        }
        return value < min ? min : Math.min(value, max);
    }
}
