/*
 * Reads a TextView's styled attributes and switches the emoji helper kept in a ValueHolder on or
 * off to match them.
 */
package unnamed;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

public final class TextViewAttrHelper {
   public final ValueHolder emojiHelper;
   public final TextView textView;

   public TextViewAttrHelper(TextView textView) {
      this.textView = textView;
      this.emojiHelper = new ValueHolder(textView);
   }

   public final void applyAttributes(AttributeSet attributes, int defStyleAttr) {
      // Resolves the attributes against TEXT_VIEW_ATTRS with the given default style attribute and
      // no default style resource.
      TypedArray array = this.textView.getContext().obtainStyledAttributes(attributes, Styleables.TEXT_VIEW_ATTRS, defStyleAttr, 0);

      boolean enabled;
      try {
         // When the attribute at index 14 is absent, the helper stays enabled.
         if (array.hasValue(14)) {
            enabled = array.getBoolean(14, true);
         } else {
            enabled = true;
         }
      } finally {
         // Recycling in finally returns the TypedArray even if reading throws; the array must not
         // be read afterward, so setEnabled uses only the saved boolean.
         array.recycle();
      }

      ((androidx.emoji2.viewsintegration.EmojiTextViewHelper) this.emojiHelper.value).setEnabled(enabled);
   }
}
