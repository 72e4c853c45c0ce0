/*
 * Holds the state of a finished list diff, plus a helper that matches postponed updates while
 * updates are dispatched.
 */
package unnamed;

import java.util.ArrayList;
import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * The result of a list diff: the diagonals, the status of each old and new item, the callback and
 * the old and new sizes.
 */
public class DiffResult {
    public ArrayList diagonals;
    public int[] oldItemStatuses;
    public int[] newItemStatuses;
    public DiffCallback callback;
    public int oldListSize;
    public int newListSize;

    /**
     * Takes the postponed update at position pos with the given removal flag out of the queue, and
     * shifts the current position of the updates queued after it.
     */
    public static PostponedUpdate getPostponedUpdate(ArrayDeque postponed, int pos, boolean removal) {
        // Only the first matching update is removed. When nothing matches, this loop drains the
        // iterator, so the loop below shifts nothing.
        PostponedUpdate found = null;
        Iterator it = postponed.iterator();
        while (it.hasNext()) {
            PostponedUpdate update = (PostponedUpdate) it.next();
            if (update.posInOwnerList == pos && update.removal == removal) {
                found = update;
                it.remove();
                break;
            }
        }
        // Continues the same iterator, so only the updates queued after the match shift: back by
        // one after a removal, forward by one after an insertion. For example, later updates at
        // currentPos 3 and 5 become 2 and 4 after a removal.
        while (it.hasNext()) {
            PostponedUpdate update = (PostponedUpdate) it.next();
            if (removal) {
                update.currentPos--;
            } else {
                update.currentPos++;
            }
        }
        return found;
    }
}
