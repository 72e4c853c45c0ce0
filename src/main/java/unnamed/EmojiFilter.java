/*
 * Holds per-view emoji state and offers a static pass that reprocesses a view's editable text once
 * EmojiCompat has finished loading.
 */
package unnamed;

import android.text.Editable;
import android.text.Selection;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

/**
 * The emoji processing state of an edit text: whether it is enabled, and the callback waiting for
 * EmojiCompat to finish loading, if one is registered.
 */
public final class EmojiFilter {
    public final EditText textView;
    public boolean enabled = true;
    public EmojiCompat.InitCallback initCallback;

    public EmojiFilter(EditText textView) {
        this.textView = textView;
    }

    /** Once EmojiCompat has loaded, replaces the emoji in the attached text view's text, keeping its selection. */
    public static void refresh(EditText editText, int loadState) {
        // Only a successful load on a non-null view that is attached to a window leads to
        // processing; any other load state, a null view or a detached view does nothing.
        if (loadState == EmojiCompat.LOAD_STATE_SUCCEEDED && editText != null && editText.isAttachedToWindow()) {
            Editable text = editText.getEditableText();
            // The selection is read before processing so it can be put back afterwards; Selection
            // reports -1 for a bound that is not set.
            int start = Selection.getSelectionStart(text);
            int end = Selection.getSelectionEnd(text);
            EmojiCompat.get().process(text);
            // Both bounds are restored when both exist, otherwise a cursor is placed at whichever
            // bound is valid; with neither, the selection is left as process left it.
            if (start >= 0 && end >= 0) {
                Selection.setSelection(text, start, end);
            } else if (start >= 0) {
                Selection.setSelection(text, start);
            } else if (end >= 0) {
                Selection.setSelection(text, end);
            }
        }
    }
}
