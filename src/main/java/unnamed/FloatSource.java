/*
 * Declares fling, vertical scroll factor and stop operations for a scrollable source.
 */
package unnamed;

public interface FloatSource {
    boolean flingScroll(float amount);
    float getVerticalScrollFactor();
    void stopScroll();
}
