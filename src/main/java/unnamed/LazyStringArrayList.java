/*
 * A mutable List of Strings whose backing ArrayList may also hold LiteralByteString or byte[]
 * elements, decoded as UTF-8 only when read. get replaces an element with its decoded String once
 * its bytes validate, so repeat reads skip decoding, while getRaw and getUnderlyingElements expose
 * elements as stored. Every mutator calls ensureIsMutable first, and the structural ones bump
 * modCount; makeImmutable hands out a read-only wrapper.
 */
package unnamed;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

public final class LazyStringArrayList extends GuardedList implements LazyStringList, RandomAccess {
    /**
     * Elements are String, LiteralByteString or byte[]; get and remove treat anything that is
     * neither String nor ByteString as byte[].
     */
    public final ArrayList list;

    static {
        new LazyStringArrayList(10).isMutable = false;
    }

    public LazyStringArrayList(int i) {
        this(new ArrayList(i));
    }

    public LazyStringArrayList(ArrayList arrayList) {
        this.list = arrayList;
    }

    @Override // java.util.AbstractList, java.util.List
    public final void add(int i, Object obj) {
        // The cast runs before the mutability check, so a non-String argument throws
        // ClassCastException even on an immutable list.
        String str = (String) obj;
        ensureIsMutable();
        this.list.add(i, str);
        modCount++;
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final boolean addAll(Collection collection) {
        return addAll(this.list.size(), collection);
    }

    @Override
    public final boolean addAll(int i, Collection collection) {
        ensureIsMutable();
        // Another LazyStringList contributes its raw elements, so its byte elements are copied
        // undecoded rather than decoded one by one through get.
        if (collection instanceof LazyStringList) {
            collection = ((LazyStringList) collection).getUnderlyingElements();
        }
        boolean addAll = this.list.addAll(i, collection);
        modCount++;
        return addAll;
    }

    @Override // unnamed.GuardedList, java.util.AbstractList, java.util.AbstractCollection, java.util.List, java.util.Collection
    public final void clear() {
        ensureIsMutable();
        this.list.clear();
        modCount++;
    }

    @Override // java.util.List
    public final Object get(int i) {
        ArrayList arrayList = this.list;
        Object obj = arrayList.get(i);
        if (obj instanceof String) {
            return (String) obj;
        }
        if (obj instanceof ByteString) {
            ByteString byteString = (ByteString) obj;
            Charset charset = Charsets.UTF_8;
            // An empty ByteString maps to "" without building a String from its bytes.
            String str = byteString.size() == 0 ? "" : new String(((LiteralByteString) byteString).bytes, ((LiteralByteString) byteString).offset(), byteString.size(), charset);
            LiteralByteString literal = (LiteralByteString) byteString;
            int start = literal.offset();
            byte[] bytes = literal.bytes;
            // The validated range is [offset, offset + size); for example offset 4 and size 3
            // checks bytes 4, 5 and 6.
            int end = literal.size() + start;
            if (Utf8.VALIDATOR.isValid(bytes, start, end)) {
                // Invalid bytes are still returned decoded, but the raw element stays in place, so
                // getRaw keeps the original bytes and every later get decodes again.
                arrayList.set(i, str);
            }
            return str;
        }
        byte[] bArr = (byte[]) obj;
        String decoded = new String(bArr, Charsets.UTF_8);
        if (Utf8.VALIDATOR.isValid(bArr, 0, bArr.length)) {
            arrayList.set(i, decoded);
        }
        return decoded;
    }

    @Override // unnamed.LazyStringList
    public final Object getRaw(int i) {
        return this.list.get(i);
    }

    @Override // unnamed.LazyStringList
    public final List getUnderlyingElements() {
        return Collections.unmodifiableList(this.list);
    }

    @Override // unnamed.LazyStringList
    public final void addByteString(LiteralByteString literal) {
        ensureIsMutable();
        this.list.add(literal);
        modCount++;
    }

    @Override // unnamed.CopyableList
    public final CopyableList mutableCopyWithCapacity(int i) {
        ArrayList arrayList = this.list;
        // A capacity below the current size throws; for example 5 elements with capacity 3 fail,
        // while capacity 8 yields a new list holding the same element references.
        if (i < arrayList.size()) {
            throw new IllegalArgumentException();
        }
        ArrayList arrayList2 = new ArrayList(i);
        arrayList2.addAll(arrayList);
        return new LazyStringArrayList(arrayList2);
    }

    @Override // java.util.AbstractList, java.util.List
    public final Object remove(int i) {
        ensureIsMutable();
        Object remove = this.list.remove(i);
        modCount++;
        // The removed element comes back decoded the way get decodes it, but without the UTF-8
        // check.
        if (remove instanceof String) {
            return (String) remove;
        }
        if (remove instanceof ByteString) {
            ByteString byteString = (ByteString) remove;
            Charset charset = Charsets.UTF_8;
            if (byteString.size() == 0) {
                return "";
            }
            return new String(((LiteralByteString) byteString).bytes, ((LiteralByteString) byteString).offset(), byteString.size(), charset);
        }
        return new String((byte[]) remove, Charsets.UTF_8);
    }

    @Override // unnamed.GuardedList, java.util.AbstractList, java.util.List
    public final Object set(int i, Object obj) {
        String str = (String) obj;
        ensureIsMutable();
        // Replacing an element is not a structural change, so modCount is left alone; the previous
        // element is returned decoded.
        Object previous = this.list.set(i, str);
        if (previous instanceof String) {
            return (String) previous;
        }
        if (previous instanceof ByteString) {
            ByteString byteString = (ByteString) previous;
            Charset charset = Charsets.UTF_8;
            if (byteString.size() == 0) {
                return "";
            }
            return new String(((LiteralByteString) byteString).bytes, ((LiteralByteString) byteString).offset(), byteString.size(), charset);
        }
        return new String((byte[]) previous, Charsets.UTF_8);
    }

    @Override // java.util.AbstractCollection, java.util.Collection, java.util.List
    public final int size() {
        return this.list.size();
    }

    @Override // unnamed.LazyStringList
    public final LazyStringList makeImmutable() {
        // An already immutable list is returned as is rather than wrapped again.
        if (this.isMutable) {
            return new ReadOnlyLazyStringList(this);
        }
        return this;
    }
}
