/*
 * Extends ListUpdateCallback. The default returns null, meaning a change carries no payload.
 */
package unnamed;

import androidx.recyclerview.widget.ListUpdateCallback;

/** Receives list updates; getChangePayload gives the change payload for an item that moved from oldPos to newPos. */
public interface DiffCallback extends ListUpdateCallback {
    default Object getChangePayload(int oldPos, int newPos) {
        return null;
    }
}
