/*
 * A keyset message whose primaryKeyId can change, and whose list is the one passed in, returned as
 * is by keyList.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** A keyset: the id of its primary key and its keys. */
public final class KeysetProto {
    public int primaryKeyId;
    public final List<KeysetKey> keys;

    public KeysetProto(int primaryKeyId, List<KeysetKey> keys) {
        this.primaryKeyId = primaryKeyId;
        this.keys = keys;
    }

    public List<KeysetKey> keyList() {
        return keys;
    }

    public int keyCount() {
        return keys.size();
    }

    /**
     * A new ArrayList holds the same keys, so list changes on the copy do not reach this keyset.
     */
    KeysetProto copy() {
        return new KeysetProto(primaryKeyId, new ArrayList<>(keys));
    }
}
