/*
 * A single static helper. trim calls String.trim, so null text throws NullPointerException.
 */
package unnamed;

/**
 * String helpers.
 */
public final class StringHelpers {
    private StringHelpers() {
    }

    /** The text without leading and trailing whitespace. */
    public static CharSequence trim(String text) {
        return text.trim();
    }
}
