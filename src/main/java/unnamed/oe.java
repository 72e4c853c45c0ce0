package unnamed;

import java.util.ArrayList;
import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * The result of a list diff: the diagonals (a), the status of each old (b) and new (c) item, the
 * callback (d) and the old (e) and new (f) sizes.
 */
public class oe {
    public ArrayList a;
    public int[] b;
    public int[] c;
    public d30 d;
    public int e;
    public int f;

    /**
     * Takes the postponed update at position pos with the given removal flag out of the queue, and
     * shifts the current position of the updates queued after it.
     */
    public static pe a(ArrayDeque postponed, int pos, boolean removal) {
        pe found = null;
        Iterator it = postponed.iterator();
        while (it.hasNext()) {
            pe update = (pe) it.next();
            if (update.a == pos && update.c == removal) {
                found = update;
                it.remove();
                break;
            }
        }
        while (it.hasNext()) {
            pe update = (pe) it.next();
            if (removal) {
                update.b--;
            } else {
                update.b++;
            }
        }
        return found;
    }
}
