/*
 * Hands the changed view to applyAutomotiveInsets on every layout pass, and none of the bounds
 * arguments are read.
 */
package unnamed;

import android.view.View;

/** Re-pads the automotive background layout whenever its layout changes. */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        NightModeHelper.applyAutomotiveInsets(view);
    }
}
