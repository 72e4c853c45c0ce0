/*
 * Adds durations into a packed long form and tests for the two infinite encodings.
 */
package unnamed;

public abstract class Duration implements Comparable {
    public static final int zero = 0;
    public static final long infinite = ConcurrencyUtils.encodeShifted(4611686018427387903L);
    public static final long negativeInfinite = ConcurrencyUtils.encodeShifted(-4611686018427387903L);

    /**
     * The whole milliseconds of other join millis, and the remainder of other below 1000000 is
     * kept. For example, millis 5 and other 2500000 give (7000000 + 500000) << 1 = 15000000. Sums
     * outside the range check are clamped and passed to encodeShifted instead.
     */
    public static final long plus(long millis, long other) {
        long otherInMillis = other / 1000000L;
        long durationInMillis = millis + otherInMillis;
        if (-4611686018426L <= durationInMillis && durationInMillis < 4611686018427L) {
            return (durationInMillis * 1000000L + (other - otherInMillis * 1000000L)) << 1;
        } else {
            return ConcurrencyUtils.encodeShifted(kotlin.ranges.RangesKt.coerceIn(durationInMillis, -4611686018427387903L, 4611686018427387903L));
        }
    }

    public static final boolean isInfinite(long duration) {
        return duration == infinite || duration == negativeInfinite;
    }
}
