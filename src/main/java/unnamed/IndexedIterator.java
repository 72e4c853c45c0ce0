/*
 * Walks an IndexedMap's keys or values, or an IndexedSet's elements, by index from 0 up to a size
 * taken at construction. next reads at position and advances; remove steps position back, deletes
 * that index through the source's removeAt and shrinks size, and canRemove permits one remove per
 * next.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IndexedIterator implements Iterator, ListIteratorLike {
    public Object source;
    public int size;
    public boolean canRemove;
    public int kind;
    public int position;

    public IndexedIterator(IndexedSet set) {
        this(set.size);
        kind = 2;
        source = set;
    }

    public IndexedIterator(IndexedMap map, int kind) {
        this(map.size);
        this.kind = kind;

        switch (kind) {
            case 1:
                source = map;
                break;
            case 0:
            default:
                source = map;
        }
    }

    /**
     * size is a snapshot, so changes made to the source elsewhere are not seen.
     */
    public IndexedIterator(int size) {
        this.size = size;
    }

    @Override
    public final boolean hasNext() {
        return position < size;
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }

        int index = position;
        Object element;

        // kind 0 yields keys, kind 1 values, anything else set elements
        switch (kind) {
            case 0:
                element = ((IndexedMap)source).keyAt(index);
                break;
            case 1:
                element = ((IndexedMap)source).valueAt(index);
                break;
            default:
                element = ((IndexedSet)source).array[index];
                break;
        }

        position++;
        canRemove = true;
        return element;
    }

    @Override
    public final void remove() {
        if (!canRemove) {
            MultiHandler.throwIllegalState("Call next() before removing an element.");
        }

        // Example: after two next calls position is 2; remove deletes index 1 and leaves position
        // 1 with size one smaller.
        int index = --position;
        switch (kind) {
            case 0:
                ((IndexedMap)source).removeAt(index);
                size--;
                break;
            case 1:
                ((IndexedMap)source).removeAt(index);
                size--;
                break;
            default:
                ((IndexedSet)source).removeAt(index);
                size--;
        }

        // Cleared so a second remove without next reaches the throw above.
        canRemove = false;
    }
}
