/*
 * The constructor stores the reference as given and checks nothing itself.
 */
package unnamed;

/** A handle on a keyset that has at least one key. */
public final class KeysetHandleView {
    public final KeysetProto keyset;

    public KeysetHandleView(KeysetProto keyset) {
        this.keyset = keyset;
    }
}
