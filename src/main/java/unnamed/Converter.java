/*
 * convert maps a C to a V with a Resumable; transform maps back.
 */
package unnamed;

public interface Converter<V,C> {
    V convert(Resumable state, C input);

    C transform(V input);
}
