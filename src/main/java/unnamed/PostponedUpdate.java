/*
 * Holds one end of a move while a list diff runs. Only currentPos is mutable, so it can be shifted
 * as other updates change positions.
 */
package unnamed;

/** A move whose other end has not been reached yet: its position in its own list, its current position and whether it is the removal. */
public class PostponedUpdate {
    public final int posInOwnerList;
    public int currentPos;
    public final boolean removal;

    public PostponedUpdate(int posInOwnerList, int currentPos, boolean removal) {
        this.posInOwnerList = posInOwnerList;
        this.currentPos = currentPos;
        this.removal = removal;
    }
}
