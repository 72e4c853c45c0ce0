/*
 * Binds one edit text to a filter created for that same view at construction; neither field is
 * ever reassigned afterwards.
 */
package unnamed;

import android.widget.EditText;

/** The emoji helper of one edit text; filter holds its emoji processing state. */
public final class EditTextHelperImpl {
    public final EditText editText;
    public final EmojiFilter filter;

    public EditTextHelperImpl(EditText editText) {
        this.editText = editText;
        this.filter = new EmojiFilter(editText);
    }
}
