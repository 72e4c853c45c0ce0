/*
 * Iterates a tree depth-first in pre-order. Each element is returned first, and its children,
 * taken from IteratorSources.CHILDREN, are walked before its later siblings. The iterators of the
 * levels above are kept on pendingStack.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public final class FlatteningIterator implements Iterator, ListIteratorLike
{
    public final ArrayList pendingStack;
    public Iterator currentIterator;

    public FlatteningIterator(Iterator iterator) {
        // Fails fast with a NullPointerException on a null iterator.
        iterator.getClass();
        this.pendingStack = new ArrayList();
        this.currentIterator = iterator;
    }

    @Override
    public final boolean hasNext() {
        return this.currentIterator.hasNext();
    }

    @Override
    public final Object next() {
        final Object next = this.currentIterator.next();
        final Iterator children = (Iterator)IteratorSources.CHILDREN.apply(next);
        // A null or empty child iterator counts as a leaf, so the walk does not descend.
        if (children != null && children.hasNext()) {
            this.pendingStack.add(this.currentIterator);
            this.currentIterator = children;
            return next;
        } else {
            // Pops exhausted levels so that hasNext, which only asks the current iterator, sees
            // the next remaining element higher up. For example, after the last child of a last
            // child, it climbs two levels.
            while (!this.currentIterator.hasNext() && !this.pendingStack.isEmpty()) {
                this.currentIterator = (Iterator)CollectionUtils.last(this.pendingStack);
                ListUtils.removeLast(this.pendingStack);
            }
        }
        return next;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
