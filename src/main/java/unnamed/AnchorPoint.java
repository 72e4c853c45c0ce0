/*
 * Holds the view a layout is placed against.
 */
package unnamed;

import android.view.View;

/** The view a layout is anchored to. */
public class AnchorPoint {
    public View view;
}
