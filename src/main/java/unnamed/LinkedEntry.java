/*
 * An immutable key-value pair for Map.Entry use; its before and after links let entries be chained
 * into a doubly linked order.
 */
package unnamed;

import java.util.Map;

public final class LinkedEntry implements Map.Entry {
    public final Object key;
    public LinkedEntry before;
    public LinkedEntry after;
    public final Object value;

    public LinkedEntry(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Only another LinkedEntry can be equal. Key and value must be non-null, since both are
     * dereferenced here and in hashCode.
     */
    @Override // java.util.Map.Entry
    public final boolean equals(Object o) {
        if (o != this) {
            if (o instanceof LinkedEntry) {
                LinkedEntry linkedEntry = (LinkedEntry) o;
                return this.key.equals(linkedEntry.key) && this.value.equals(linkedEntry.value);
            }
            return false;
        }
        return true;
    }

    @Override // java.util.Map.Entry
    public final Object getKey() {
        return this.key;
    }

    @Override // java.util.Map.Entry
    public final Object getValue() {
        return this.value;
    }

    @Override // java.util.Map.Entry
    public final int hashCode() {
        // Key hash XOR value hash; for example, hashes 3 and 5 give 6.
        int keyHash = this.key.hashCode();
        return this.value.hashCode() ^ keyHash;
    }

    @Override // java.util.Map.Entry
    public final Object setValue(Object obj) {
        throw new UnsupportedOperationException("An entry modification is not supported");
    }

    @Override
    public final String toString() {
        return this.key + "=" + this.value;
    }
}
