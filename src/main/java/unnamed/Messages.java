package unnamed;

/**
 * Static helpers: the numbering of the app's 1-based enums (connection states 1..9, connect
 * strategies 1..10, adapter types 1..9) and the string and size helpers of the library code.
 */
public final class Messages {
    private Messages() {
    }

    // ---- 1-based enums ----

    /** The 0-based position of enum value number value. */
    public static int ordinal(int value) {
        return value - 1;
    }

    /** The 0-based position of enum value number value. */
    public static int indexOf(int value) {
        return value - 1;
    }

    /** The numbers of the first count values, in order: 1, 2, ..., count. */
    public static int[] valuesOf(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    /** The engine's state code of connection state number state (LOGGED_OUT 1 is code 0). */
    public static int codeOf(int state) {
        return state - 1;
    }

    // ---- strings ----

    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    public static String t(String a, String b, String c) {
        return a + b + c;
    }

    public static String join(String a, String separator, String b) {
        return a + separator + b;
    }

    public static String appendNumber(int number, String prefix) {
        return prefix + number;
    }

    public static String indexMessage(int index, String message) {
        return message + index;
    }

    public static String h(int index, String message) {
        return message + index;
    }

    /** The name given to a uid without a package: the prefix and the uid. */
    public static String describeUid(int uid, String prefix) {
        return prefix + uid;
    }

    public static String formatValue(String before, int value, String after) {
        return before + value + after;
    }

    /** E.g. ("fromIndex: ", 5, 3, " > toIndex: ") gives "fromIndex: 5 > toIndex: 3". */
    public static String formatRange(String before, int from, int to, String between) {
        return before + from + between + to;
    }

    // ---- other ----

    /** Closes an AutoCloseable; any other type is not supported. */
    public static void close(Object resource) throws Exception {
        if (resource instanceof AutoCloseable) {
            ((AutoCloseable) resource).close();
            return;
        }
        throw new IllegalArgumentException("cannot close " + resource.getClass().getName());
    }

    private static int varInt32Size(int value) {
        if ((value & -128) == 0) {
            return 1;
        }
        if ((value & -16384) == 0) {
            return 2;
        }
        if ((-2097152 & value) == 0) {
            return 3;
        }
        return (value & -268435456) == 0 ? 4 : 5;
    }

    /** Size of a length-delimited field: the length prefix of length, the payload and the tag. */
    public static int computeSize(int length, int payloadSize, int tagSize) {
        return varInt32Size(length) + payloadSize + tagSize;
    }

    /** As computeSize(length, payloadSize, tagSize), added to size. */
    public static int computeSize(int length, int payloadSize, int tagSize, int size) {
        return computeSize(length, payloadSize, tagSize) + size;
    }
}
