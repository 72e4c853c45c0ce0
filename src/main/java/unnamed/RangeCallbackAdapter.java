/*
 * Holds the adapter that receives list update notifications; target is fixed at construction.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/** Passes list updates on to the adapter they concern. */
public final class RangeCallbackAdapter {
    public final RecyclerView.Adapter<?> target;

    public RangeCallbackAdapter(RecyclerView.Adapter<?> target) {
        this.target = target;
    }
}
