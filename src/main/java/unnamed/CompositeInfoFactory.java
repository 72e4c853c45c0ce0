/*
 * A composite over a public, mutable array of MessageInfoFactory delegates.
 */
package unnamed;

/** Asks its factories in order for a message layout. */
public final class CompositeInfoFactory implements MessageInfoFactory {
    public MessageInfoFactory[] factories;
}
