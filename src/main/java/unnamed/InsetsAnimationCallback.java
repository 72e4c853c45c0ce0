/*
 * Watches inset animations of one view and acts only when an animation's type mask includes the
 * keyboard (ime) type, so other bar animations pass through untouched. onPrepare, onProgress and
 * onEnd run in that order for each animation, which keeps keyboardAnimating true from prepare to
 * end. Each post hands postKeyboardInset the bottom inset in pixels, whether the keyboard is
 * visible, and the density given at construction.
 */
package unnamed;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

import com.zaldera.speedifyandroid.ZalderaUI;

import java.util.List;

/**
 * Follows the keyboard while it animates: each frame posts its height to the page. While an
 * animation runs, ui.keyboardAnimating keeps the apply-insets listener from posting too; at the end the
 * final keyboard state is posted.
 */
public final class InsetsAnimationCallback extends WindowInsetsAnimationCompat.Callback {
    public final ZalderaUI ui;
    public final View view;
    public final float density;

    public InsetsAnimationCallback(ZalderaUI ui, View view, float density) {
        // DISPATCH_MODE_STOP keeps the animation from being dispatched to this view's children, so
        // only this callback sees it.
        super(DISPATCH_MODE_STOP);
        this.ui = ui;
        this.view = view;
        this.density = density;
    }

    @Override
    public final void onPrepare(WindowInsetsAnimationCompat animation) {
        // A bitwise test: an animation that also moves other bars still counts as a keyboard
        // animation.
        if ((animation.getTypeMask() & WindowInsetsCompat.Type.ime()) != 0) {
            this.ui.keyboardAnimating = true;
        }
    }

    @Override
    public final WindowInsetsCompat onProgress(WindowInsetsCompat insets, List<WindowInsetsAnimationCompat> runningAnimations) {
        // Only the first keyboard animation in the running list posts, so each frame posts at most
        // once.
        for (WindowInsetsAnimationCompat animation : runningAnimations) {
            if ((animation.getTypeMask() & WindowInsetsCompat.Type.ime()) != 0) {
                ZalderaUI.postKeyboardInset(this.ui, insets.getInsets(WindowInsetsCompat.Type.ime()).bottom, insets.isVisible(WindowInsetsCompat.Type.ime()), this.density);
                break;
            }
        }
        // The insets are returned unchanged, because this callback only reads them and consumes
        // nothing.
        return insets;
    }

    @Override
    public final void onEnd(WindowInsetsAnimationCompat animation) {
        if ((animation.getTypeMask() & WindowInsetsCompat.Type.ime()) == 0) {
            return;
        }
        this.ui.keyboardAnimating = false;
        // The root window insets give the settled state rather than the last frame. They are null
        // while the view is detached, and then nothing is posted.
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(this.view);
        if (insets != null) {
            ZalderaUI.postKeyboardInset(this.ui, insets.getInsets(WindowInsetsCompat.Type.ime()).bottom, insets.isVisible(WindowInsetsCompat.Type.ime()), this.density);
        }
    }
}
