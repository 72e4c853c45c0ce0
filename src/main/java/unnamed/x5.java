package unnamed;

import androidx.recyclerview.widget.BatchingListUpdateCallback;

/** Batches consecutive list updates of the same kind before handing them to the callback. */
public class x5 extends BatchingListUpdateCallback {
    public x5(d30 callback) {
        super(callback);
    }

    public void a(int position, int count) {
        onRemoved(position, count);
    }

    public void b(int fromPosition, int toPosition) {
        onMoved(fromPosition, toPosition);
    }

    public void c() {
        dispatchLastEvent();
    }

    public void f(int position, int count) {
        onChanged(position, count, null);
    }

    public void g(int position, int count) {
        onInserted(position, count);
    }
}
