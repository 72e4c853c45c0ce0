/*
 * Immutable int progression from first to last by a non-zero step; the constructor moves last onto
 * the progression. IntRangeIterator walks the stored values, and every empty progression is equal
 * to every other.
 */
package unnamed;

import java.util.Iterator;

public final class IntProgression implements Iterable, kotlin.jvm.internal.markers.KMappedMarker {
    public final static IntProgression EMPTY;
    static {
        // first 1 is greater than last 0 with a positive step, so EMPTY is empty.
        EMPTY = new IntProgression(1, 0, 1);
    }

    public final int first;
    public final int last;
    public final int step;

    public IntProgression(int start, int endInclusive, int step) {
        if (step == 0) {
            MultiHandler.throwIllegalArgumentMessage("Step must be non-zero.");
            throw null;
        }
        // Integer.MIN_VALUE is rejected because the negative branch below computes -step, which
        // would overflow.
        if (step == Integer.MIN_VALUE) {
            MultiHandler.throwIllegalArgumentMessage("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
            throw null;
        }
        this.first = start;
        // Pull the end back to the last value reachable from start in whole steps
        if (step > 0) {
            if (start < endInclusive) {
                int endMod = endInclusive % step;
                endMod = endMod < 0 ? endMod + step : endMod;
                int startMod = start % step;
                startMod = startMod < 0 ? startMod + step : startMod;
                int diff = (endMod - startMod) % step;
                // Remainders are shifted to be non-negative, since Java's % keeps the sign of the
                // dividend. Example: 1 to 9 with step 3 gives endMod 0, startMod 1, and diff -1,
                // which becomes 2, so last is 7.
                endInclusive -= diff < 0 ? diff + step : diff;
            }
        } else if (step < 0) {
            if (start > endInclusive) {
                int negStep = -step;
                int startMod = start % negStep;
                startMod = startMod < 0 ? startMod + negStep : startMod;
                int endMod = endInclusive % negStep;
                endMod = endMod < 0 ? endMod + negStep : endMod;
                int diff = (startMod - endMod) % negStep;
                // Example: 10 down to 2 with step -3 gives startMod 1, endMod 2, and diff -1,
                // which becomes 2, so last is 4 (10, 7, 4).
                endInclusive += diff < 0 ? diff + negStep : diff;
            }
        } else {
            MultiHandler.throwIllegalArgumentMessage("Step is zero.");
            throw null;
        }
        last = endInclusive;
        this.step = step;
    }

    public final boolean equals(Object other) {
        if (other instanceof IntProgression) {
            // All empty progressions compare equal. Otherwise first, last and step decide.
            return (isEmpty() && ((IntProgression) other).isEmpty()) || (first == ((IntProgression) other).first && last == ((IntProgression) other).last && step == ((IntProgression) other).step);
        }
        return false;
    }

    public final int hashCode() {
        // Empty progressions share -1 to match equals; step is left out of the hash.
        return isEmpty() ? -1 : (31 * first + last);
    }

    public final boolean isEmpty() {
        return step > 0 ? first > last : first < last;
    }

    public final Iterator iterator() {
        return new IntRangeIterator(first, last, step);
    }


    public final String toString() {
        return first + ".." + last;
    }
}
