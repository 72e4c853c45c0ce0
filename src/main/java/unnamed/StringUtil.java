/*
 * Static helpers. sameText uses Objects.equals, which also accepts a non-String first argument,
 * and checkNotNull throws with the caller's message.
 */
package unnamed;

import java.util.Objects;

/** Small checks on strings and arguments. */
public final class StringUtil {
    private StringUtil() {
    }

    /** True when both are null or equal. */
    public static boolean sameText(Object a, String b) {
        return Objects.equals(a, b);
    }

    /** Throws NullPointerException with the message when value is null. */
    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }
}
