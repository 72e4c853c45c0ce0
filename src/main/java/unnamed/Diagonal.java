/*
 * Immutable; the run covers old positions x to x+size-1 and new positions y to y+size-1.
 */
package unnamed;

/** A run of size matching items starting at old position x and new position y. */
public class Diagonal {
    public final int x;
    public final int y;
    public final int size;

    public Diagonal(int x, int y, int size) {
        this.x = x;
        this.y = y;
        this.size = size;
    }
}
