/*
 * showHideAnimator runs from 0 to 1; animationState starts at 0, which is not one of the three
 * listed states.
 */
package unnamed;

import android.animation.ValueAnimator;

/** Fades a scrollbar in and out; animationState 1 fading in, 2 shown, 3 fading out. */
public class ScrollbarFader {
    public final ValueAnimator showHideAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
    public int animationState;
}
