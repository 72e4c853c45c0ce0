/*
 * Plain mutable fields shared with an iterator and a concurrency check; prepare is the only method
 * here, and it copies size into count.
 */
package unnamed;

/**
 * A list state: its elements (elements/backing, size, modCount, read by CollectionIterator) and
 * whether it is active, with count entries (ConcurrencyUtils.requireActive).
 */
public final class ObservableList {
    public int modCount;
    public int size;
    public Object[] elements = new Object[0];
    /**
     * Starts out as the very same empty array as elements.
     */
    public Object[] backing = elements;
    public boolean active;
    public int count;

    /** Brings count up to date with the elements before the list is marked active. */
    public final void prepare() {
        count = size;
    }
}
