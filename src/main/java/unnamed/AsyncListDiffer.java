/*
 * Holds a list's state while diffs are computed off the main thread, and notifies its owner
 * through onListChanged.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

/**
 * Keeps a list current from diffs computed off the main thread: maxScheduledGeneration counts
 * submissions, updateCallback receives the updates, list is the list and readOnlyList its read-only
 * view.
 */
public class AsyncListDiffer {
    public int maxScheduledGeneration;
    public final DiffCallback updateCallback;
    public List list;
    /**
     * Starts as an empty list, not null, so readers need no null check.
     */
    public List readOnlyList = Collections.emptyList();
    public Runnable onListChanged;

    public AsyncListDiffer(DiffCallback updateCallback) {
        this.updateCallback = updateCallback;
    }

    /** Tells the owner the current list changed. */
    public void onCurrentListChanged() {
        // Without a runnable set, nothing is told.
        if (onListChanged != null) {
            onListChanged.run();
        }
    }
}
