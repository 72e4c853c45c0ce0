/*
 * Yields the ints from start to end by step as boxed values, including end itself as the last
 * value. It relies on end being reached exactly by whole steps. A range that is empty in the
 * step's direction starts with hasNext false.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IntRangeIterator implements Iterator, kotlin.jvm.internal.markers.KMappedMarker {
    public boolean hasNextFlag;
    public final int step;
    public final int end;
    public int nextValue;

    public IntRangeIterator(int start, int end, int step) {
        this.step = step;
        this.end = end;
        boolean inRange;
        if (step > 0) {
            inRange = start <= end;
        } else {
            inRange = start >= end;
        }
        this.hasNextFlag = inRange;
        this.nextValue = inRange ? start : end;
    }

    @Override
    public final boolean hasNext() {
        return hasNextFlag;
    }

    @Override
    public final Object next() {
        int current = nextValue;
        // Example: start 1, end 5, step 2 yields 1, 3 and 5. Returning 5 clears the flag, and the
        // next call throws NoSuchElementException.
        if (current == end) {
            if (!hasNextFlag) {
                throw new NoSuchElementException();
            }
            hasNextFlag = false;
        } else {
            nextValue = step + current;
        }
        return current;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
