/*
 * Both callbacks have no default, so an implementer must provide both.
 */
package unnamed;

/** Told of scroll progress and of a scroll reaching its limit. */
public interface ScrollLimitListener {
    void onScrollProgress(int delta1, int delta2, int width, int height);

    void onScrollLimit(int delta, int dimension0, int dimension1, boolean b);
}
