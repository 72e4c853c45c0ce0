/*
 * A mutable holder; the listener stays null until something assigns it.
 */
package unnamed;

import android.content.DialogInterface;

/** Holds the listener told when its dialog is dismissed. */
public class DialogHost {
    public DialogInterface.OnDismissListener dismissListener;
}
