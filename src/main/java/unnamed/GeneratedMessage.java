/*
 * Abstract base that adds only a size cache field to MessageBase.
 */
package unnamed;

/** A generated message; memoizedSerializedSize caches its encoded size, -1 until computed. */
public abstract class GeneratedMessage extends MessageBase {
    public int memoizedSerializedSize = -1;
}
