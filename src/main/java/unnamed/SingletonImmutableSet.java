/*
 * A fixed one-element set: size is always 1, contains, hashCode and toString go through the held
 * value, and iteration yields just that value. a writes the value into index 0 of the given array
 * and returns 1, the number of elements written. d builds the list form from a one-element array.
 */
package unnamed;

import java.util.Iterator;

public final class SingletonImmutableSet extends jm0 {

    public final transient Object value;

    public SingletonImmutableSet(Object obj) {
        this.value = obj;
    }

    @Override
    public final int a(Object[] objArr) {
        objArr[0] = this.value;
        return 1;
    }

    @Override
    public final boolean contains(Object obj) {
        // equals is called on the held value, so a null value throws NullPointerException here.
        return this.value.equals(obj);
    }

    @Override
    public final hm0 d() {
        Object[] elements = {this.value};
        // null elements are reported instead of being copied into the list
        for (int i = 0; i < 1; i++) {
            if (elements[i] == null) {
                io.sentry.z1.i(Messages.h(i, "at index "));
                return null;
            }
        }
        return hm0.j(1, elements);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Matches the Set contract, under which a one-element set's hash equals its element's
        // hash.
        return this.value.hashCode();
    }

    @Override // java.lang.Iterable, java.util.Collection
    public final Iterator iterator() {
        return new ImmutableIterator(this.value);
    }

    @Override // java.util.Collection
    public final int size() {
        return 1;
    }

    @Override // java.lang.Object
    public final String toString() {
        return Messages.t("[", this.value.toString(), "]");
    }
}
