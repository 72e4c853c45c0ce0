package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class AnchoredLayoutParams extends ViewGroup.MarginLayoutParams {
	public AnchorPoint anchor;
	public final Rect insets = new Rect();
	/**
	 * Insets start enabled and not yet drawn.
	 */
	public boolean insetsEnabled = true;
	public boolean insetsDrawn = false;

	public AnchoredLayoutParams(Context c, AttributeSet attrs) {
		super(c, attrs);
	}

	public AnchoredLayoutParams(int width, int height) {
		super(width, height);
	}

	public AnchoredLayoutParams(ViewGroup.LayoutParams lp) {
		super(lp);
	}

	public AnchoredLayoutParams(ViewGroup.MarginLayoutParams p) {
		super(p);
	}

	/**
	 * Width, height and margins are copied. Anchor and insets belong to the source's child, so they
	 * are left at their defaults (insets to be worked out again).
	 */
	public AnchoredLayoutParams(AnchoredLayoutParams copy) {
		super((ViewGroup.MarginLayoutParams) copy);
	}
}
