/*
 * Final GeneratedBuilder subclass that only forwards its default instance upward.
 */
package unnamed;

public final class ReadOnlyMessage extends GeneratedBuilder {
    public ReadOnlyMessage(GeneratedMessage defaultInstance) {
        super(defaultInstance);
    }
}
