/*
 * Wraps a Node so each for-each loop gets a fresh ChildIterator starting from that same node.
 */
package unnamed;

import java.util.Iterator;

public final class ChildrenIterable implements Iterable, ListIteratorLike {
    public final Node source;

    public ChildrenIterable(Node source) {
        this.source = source;
    }

    @Override
    public final Iterator iterator() {
        return new ChildIterator(this.source);
    }
}
