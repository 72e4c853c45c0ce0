/*
 * Static helpers that convert between 1-based enum numbers and array positions, plus two plain
 * string concatenations.
 */
package unnamed;

/**
 * Static helpers: the numbering of the app's 1-based enums (adapter connection states 1..3, connect
 * strategies 1..10, adapter types 1..9) and the string helpers of the library code.
 */
public final class Messages {
    private Messages() {
    }

    // ---- 1-based enums ----

    /** The 0-based position of enum value number value. */
    public static int indexOf(int value) {
        // For example, value 1 gives 0 and value 3 gives 2; nothing checks the range.
        return value - 1;
    }

    /** The numbers of the first count values, in order: 1, 2, ..., count. */
    public static int[] valuesOf(int count) {
        // A count of 0 gives an empty array, and a negative count throws
        // NegativeArraySizeException; for count 3 the result is {1, 2, 3}.
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    // ---- strings ----

    public static String join(String a, String separator, String b) {
        return a + separator + b;
    }

    public static String appendNumber(int number, String prefix) {
        return prefix + number;
    }
}
