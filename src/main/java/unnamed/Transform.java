package unnamed;

/** A function from a single value to another.
 *
 * @param <V> the return type
 * @param <C> the input type
 */
public interface Transform<V,C> {
    /**
     * This is the only abstract method, so a lambda can implement it.
     */
    V apply(C input);
}
