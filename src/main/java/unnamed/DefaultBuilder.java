/*
 * Concrete ParentHolder that only passes its Scope to the superclass.
 */
package unnamed;

public final class DefaultBuilder extends ParentHolder {
    public DefaultBuilder(Scope compositionContext) {
        super(compositionContext);
    }
}
