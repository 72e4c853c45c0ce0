/*
 * Holds one shared DefaultsStore, created when the class initializes.
 */
package unnamed;

public abstract class SharedDefaults {
    public static final DefaultsStore defaults = new DefaultsStore();
}
