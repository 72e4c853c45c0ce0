/*
 * Fails fast on a bad radix before any parsing: check(16) returns, while check(37) throws with the
 * range 2..36 in the message.
 */
package unnamed;

/**
 * Checks a radix for number parsing.
 */
public final class RadixValidator {
    private RadixValidator() {
    }

    /** Throws IllegalArgumentException unless radix is between Character.MIN_RADIX and MAX_RADIX (2 to 36). */
    public static void check(int radix) {
        if (radix < Character.MIN_RADIX || radix > Character.MAX_RADIX) {
            throw new IllegalArgumentException("radix " + radix + " was not in valid range " + Character.MIN_RADIX + ".." + Character.MAX_RADIX);
        }
    }
}
