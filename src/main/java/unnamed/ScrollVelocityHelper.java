/*
 * Passes a velocity to a NestedScrollView, silently ignoring LinkageError if the runtime library
 * lacks the method.
 */
package unnamed;

import androidx.core.widget.NestedScrollView;

public abstract class ScrollVelocityHelper {
    public static void setScrollVelocity(NestedScrollView scrollView, float velocity) {
        try {
            scrollView.setFrameContentVelocity(velocity);
        } catch (LinkageError t) {
        }
    }
}
