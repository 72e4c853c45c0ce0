/*
 * Single-method source of one untyped value per call.
 */
package unnamed;

/** Hands out a value each time it is asked. */
public interface ValueSupplier {
    Object get();
}
