/*
 * Tags a layout source with a kind number, and GENERATED is the one shared kind-0 instance.
 */
package unnamed;

/** The built-in message layout sources: kind 0 for generated messages, 1 the empty one. */
public final class InfoFactory implements MessageInfoFactory {
    public static final InfoFactory GENERATED = new InfoFactory(0);

    public final int kind;

    public InfoFactory(int kind) {
        this.kind = kind;
    }
}
