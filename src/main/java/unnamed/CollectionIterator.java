/*
 * Walks an ObservableList. The kind field decides what next returns: 0 gives an IndexedEntry for
 * the position, 1 the value in the list's elements array, and any other kind the value in its
 * backing array. Every next call first checks for modification against the modCount captured at
 * construction. It then moves the cursor, records the returned index in lastRet and calls advance,
 * which also runs once in the constructor.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class CollectionIterator extends BaseIterator implements Iterator, ListIteratorLike
{
    public final int kind;

    public CollectionIterator(ObservableList list, int kind)
    {
        super(0);
        this.kind = kind;
        list.getClass();
        this.list = list;
        // -1 means no element has been returned yet.
        this.lastRet = -1;
        // Snapshot of the list's modCount; checkForModification compares against it on each next.
        this.expectedModCount = list.modCount;
        this.advance();
    }

    @Override
    public final Object next()
    {
        switch(kind)
        {
            case 0:
            {
                this.checkForModification();
                int index = this.cursor;
                ObservableList source = (ObservableList)this.list;
                // The bound is the list's size, not the array length, so spare slots past size are
                // never returned; with size 2, the third call throws NoSuchElementException.
                if(index < source.size)
                {
                    this.cursor = index + 1;
                    this.lastRet = index;
                    // The entry is built from the list and the index, not from the element value.
                    IndexedEntry entry = new IndexedEntry(source, index);
                    this.advance();
                    return entry;
                }
                throw new NoSuchElementException();
            }
            case 1:
            {
                this.checkForModification();
                int index = this.cursor;
                ObservableList source = (ObservableList)this.list;
                if(index < source.size)
                {
                    this.cursor = index + 1;
                    this.lastRet = index;
                    // Reads straight from the elements array at the index just checked against
                    // size.
                    Object element = source.elements[index];
                    this.advance();
                    return element;
                }
                throw new NoSuchElementException();
            }
            default:
            {
                this.checkForModification();
                int index = this.cursor;
                ObservableList source = (ObservableList)this.list;
                if(index >= source.size)
                {
                    throw new NoSuchElementException();
                }
                else
                {
                    this.cursor = index + 1;
                    this.lastRet = index;
                    Object[] backing = source.backing;
                    // A list whose backing array is null makes this throw a NullPointerException
                    // before any element is read.
                    backing.getClass();
                    Object element = backing[this.lastRet];
                    this.advance();
                    return element;
                }
            }
        }
    }
}
