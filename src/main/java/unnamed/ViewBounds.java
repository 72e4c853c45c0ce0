/*
 * Records the left and top coordinates of an AnchorPoint's view, overwriting the previous values
 * on each captureBounds call.
 */
package unnamed;

import android.view.View;

public final class ViewBounds {
    public int top;
    public int left;


    public void captureBounds(AnchorPoint anchorPoint) {
        View view = anchorPoint.view;
        this.left = view.getLeft();
        this.top = view.getTop();
        view.getRight();
        view.getBottom();
    }
}
