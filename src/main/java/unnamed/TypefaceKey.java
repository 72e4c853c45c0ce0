/*
 * Value key that combines a typeface, a font name and a style. equals and hashCode both use all
 * three fields through null-tolerant Objects methods, so equal keys hash alike in hashed
 * collections.
 */
package unnamed;

import android.graphics.Typeface;

import java.util.Objects;

public final class TypefaceKey {
    public final Typeface typeface;
    public final String fontName;
    public final int style;

    public TypefaceKey(Typeface typeface, String fontName, int style) {
        this.typeface = typeface;
        this.fontName = fontName;
        this.style = style;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        // This is false for null and for other types, and it accepts the same key built from equal
        // fields.
        if (!(obj instanceof TypefaceKey)) {
            return false;
        }
        TypefaceKey typefaceKey = (TypefaceKey) obj;
        return this.style == typefaceKey.style && Objects.equals(this.typeface, typefaceKey.typeface) && Objects.equals(this.fontName, typefaceKey.fontName);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return Objects.hash(this.typeface, this.fontName, Integer.valueOf(this.style));
    }
}
