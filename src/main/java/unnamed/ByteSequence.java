/*
 * A base type whose only contract is reporting a length through size.
 */
package unnamed;

/** An immutable sequence of bytes. */
public abstract class ByteSequence {
    public abstract int size();
}
