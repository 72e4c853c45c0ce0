/*
 * Decorates an existing key listener so that only key-down events get a first pass through
 * EmojiCompat; every other callback is forwarded unchanged.
 */
package unnamed;

import android.text.Editable;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;

import androidx.emoji2.text.EmojiCompat;

/** A key listener that deletes a whole emoji on delete keys and hands everything else to the wrapped listener. */
public final class EmojiKeyWrapper implements KeyListener {
    public final KeyListener wrapped;

    public EmojiKeyWrapper(KeyListener wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public int getInputType() {
        // The input type comes from the wrapped listener, so wrapping does not change the keyboard
        // the view requests.
        return wrapped.getInputType();
    }

    @Override
    public boolean onKeyDown(View view, Editable content, int keyCode, KeyEvent event) {
        // Order matters here: EmojiCompat is asked first, and the wrapped listener runs only when
        // it returns false, so a key it consumed is never handled a second time.
        return EmojiCompat.handleOnKeyDown(content, keyCode, event) || wrapped.onKeyDown(view, content, keyCode, event);
    }

    @Override
    public boolean onKeyUp(View view, Editable content, int keyCode, KeyEvent event) {
        return wrapped.onKeyUp(view, content, keyCode, event);
    }

    @Override
    public boolean onKeyOther(View view, Editable content, KeyEvent event) {
        return wrapped.onKeyOther(view, content, event);
    }

    @Override
    public void clearMetaKeyState(View view, Editable content, int states) {
        wrapped.clearMetaKeyState(view, content, states);
    }
}
