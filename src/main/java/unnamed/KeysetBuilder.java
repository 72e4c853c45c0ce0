/*
 * The constructor copies the keyset it gets, so building never alters the caller's keyset.
 */
package unnamed;

import java.util.ArrayList;

/** Builds a keyset; instance is copied before a change once it has been built. */
public final class KeysetBuilder {
    public KeysetProto instance;
    private boolean built;

    public KeysetBuilder() {
        // Starts empty, with primary key id 0.
        this(new KeysetProto(0, new ArrayList<>()));
    }

    public KeysetBuilder(KeysetProto keyset) {
        // copy makes a new key list, so keys added here leave the source's list alone. The
        // KeysetKey objects themselves are shared.
        this.instance = keyset.copy();
    }

    public void copyOnWrite() {
        if (built) {
            instance = instance.copy();
            built = false;
        }
    }

    public KeysetProto build() {
        built = true;
        return instance;
    }
}
