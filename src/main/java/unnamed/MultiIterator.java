/*
 * Iterates over one of three sources chosen by key: 0 reads an IndexedCollection by index, 1 reads
 * an Object[], and any other value walks a ViewGroup's children. A single position cursor counts
 * the elements already returned and drives hasNext, next and remove for every kind.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class MultiIterator implements Iterator, ListIteratorLike {

   public int position;
   public final int key;
   public final Object source;

   public MultiIterator(int key, Object source) {
      this.key = key;
      this.source = source;
   }

   public MultiIterator(Object[] source) {
      this.key = 1;
      this.source = source;
   }

   public final boolean hasNext() {
      switch (this.key) {
         case 0:
            return this.position < ((IndexedCollection)this.source).size();
         case 1:
            return this.position < ((Object[])this.source).length;
         default:
            return this.position < ((ViewGroup)this.source).getChildCount();
      }
   }

   public final Object next() {
      switch (this.key) {
         case 0:
            if (!this.hasNext()) {
               throw new NoSuchElementException();
            }

            IndexedCollection collection = (IndexedCollection)this.source;
            int index = this.position++;
            return collection.get(index);
         case 1:
            // Instead of calling hasNext, the array case relies on the bounds check and steps
            // position back on failure, so a failed next leaves the cursor where it was.
            try {
               Object[] objects = ((Object[])this.source);
               int arrayIndex = this.position++;
               return objects[arrayIndex];
            } catch (ArrayIndexOutOfBoundsException e) {
               --this.position;
               throw new NoSuchElementException(e.getMessage());
            }
         default:
            View child = ((ViewGroup)this.source).getChildAt(this.position++);
            if (child == null) {
               throw new IndexOutOfBoundsException();
            } else {
               return child;
            }
      }
   }

   /**
    * Only the ViewGroup case removes anything: it deletes the child last returned and moves
    * position back. E.g. after next returns child 2, position is 3; remove deletes index 2 and
    * sets position to 2, where the former child 3 now sits.
    */
   public final void remove() {
      switch (this.key) {
         case 0:
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
         case 1:
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
         default:
            ((ViewGroup)this.source).removeViewAt(--this.position);
      }
   }
}
