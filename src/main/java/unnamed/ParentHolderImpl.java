/*
 * Concrete ParentHolder that passes its DependencyModule straight to the superclass constructor.
 */
package unnamed;

public final class ParentHolderImpl extends ParentHolder {
   public ParentHolderImpl(DependencyModule module) {
      super(module);
   }
}
