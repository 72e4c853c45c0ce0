package unnamed;

import java.util.Collections;
import java.util.List;

/**
 * Keeps a list current from diffs computed off the main thread: g counts submissions, a receives
 * the updates, e is the list and f its read-only view.
 */
public class c4 {
    public int g;
    public final d30 a;
    public List e;
    public List f = Collections.emptyList();
    public Runnable onListChanged;

    public c4(d30 updateCallback) {
        this.a = updateCallback;
    }

    /** Tells the owner the current list changed. */
    public void a() {
        if (onListChanged != null) {
            onListChanged.run();
        }
    }
}
