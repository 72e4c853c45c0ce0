/*
 * Applies window insets for the main UI view, passing the keyboard (IME) inset to the UI before
 * the view's own handling. The view's result is returned only when it differs from the incoming
 * insets.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.zaldera.speedifyandroid.ZalderaUI;

public final class ZalderaInsetsListener implements OnApplyWindowInsetsListener {
    public final ZalderaUI ui;
    public final float basePadding;

    public ZalderaInsetsListener(ZalderaUI ui, float basePadding) {
        this.ui = ui;
        this.basePadding = basePadding;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // Keyboard inset changes are forwarded only while keyboardAnimating is false.
        if (!ui.keyboardAnimating) {
            Insets newInsets = insets.getInsets(WindowInsetsCompat.Type.ime());
            boolean visible = insets.isVisible(WindowInsetsCompat.Type.ime());
            // Passes the keyboard's bottom inset, whether it is visible and the fixed base padding
            // in a single call.
            ZalderaUI.postKeyboardInset(ui, newInsets.bottom, visible, this.basePadding);
        }

        WindowInsets platformInsets = insets.toWindowInsets();
        if (platformInsets != null) {
            WindowInsets applied = view.onApplyWindowInsets(platformInsets);
            // A new compat wrapper is built only when the view changed or consumed the insets;
            // otherwise the original object is returned.
            if (!applied.equals(platformInsets)) {
                return WindowInsetsCompat.toWindowInsetsCompat(applied, view);
            }
        }

        return insets;
    }
}
