package unnamed;

import androidx.recyclerview.widget.ListUpdateCallback;

/** Receives list updates; s gives the change payload for an item that moved from oldPos to newPos. */
public interface d30 extends ListUpdateCallback {
    default Object s(int oldPos, int newPos) {
        return null;
    }
}
