package unnamed;

import android.view.View;
import android.view.WindowInsets;

import com.zaldera.speedifyandroid.ZalderaUI;

import java.lang.reflect.Field;

public final class ZalderaInsetsListener implements InsetsListener {
    public final ZalderaUI ui;
    public final float basePadding;

    public ZalderaInsetsListener(ZalderaUI ui, float basePadding) {
        this.ui = ui;
        this.basePadding = basePadding;
    }

    @Override
    public final InsetsCompat onApplyWindowInsets(View view, InsetsCompat insets) {
        InsetsState state = insets.state;
        ZalderaUI ui = this.ui;
        // Keyboard inset changes are forwarded only while pendingFlag is false.
        if (!ui.pendingFlag) {
            // 8 is the IME insets type
            Insets newInsets = state.getInsets(8);
            boolean visible = state.isVisible(8);
            ZalderaUI.postKeyboardInset(ui, newInsets.bottom, visible, this.basePadding);
        }

        Field insetsField = ReflectionCache.INSETS_FIELD;
        WindowInsets platformInsets = insets.toPlatform();
        // When there are no platform insets, or the view leaves them unchanged, the original
        // insets object is passed on as is.
        if (platformInsets != null) {
            WindowInsets applied = view.onApplyWindowInsets(platformInsets);
            if (!applied.equals(platformInsets)) {
                return InsetsCompat.wrap(applied, view);
            }
        }

        return insets;
    }
}
