/*
 * Ordinals follow declaration order: DEFAULT is 0, VERY_LOW is 1 and HIGHEST is 2.
 */
package unnamed;

/** Event priorities of the transport scheduler, in the order they are served. */
public enum Priority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
