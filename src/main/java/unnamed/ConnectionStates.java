/*
 * Static helpers that convert between state numbers and engine codes by an offset of one.
 */
package unnamed;

/**
 * The connection states, numbered 1 to 9: LOGGED_OUT, LOGGING_IN, LOGGED_IN, AUTO_CONNECTING,
 * CONNECTING, DISCONNECTING, CONNECTED, OVERLIMIT, UNKNOWN. The engine's state code of each is its
 * number minus one (LOGGED_OUT 0 ... OVERLIMIT 7).
 */
public final class ConnectionStates {
    private ConnectionStates() {
    }

    /** The numbers of the first count states, in order: 1, 2, ..., count. */
    public static int[] statesOf(int count) {
        int[] states = new int[count];
        for (int i = 0; i < count; i++) {
            states[i] = i + 1;
        }
        return states;
    }

    /** The engine's state code of state number state. */
    public static int groupOf(int state) {
        // There is no range check: groupOf(9), for UNKNOWN, returns 8, and numberOf maps 8 back to
        // 9.
        return state - 1;
    }

    /** The state number of the engine's state code; 9 (UNKNOWN) for a code no state has. */
    public static int numberOf(int code) {
        // For example, code 6 gives 7 (CONNECTED), while -1 or 8 fall outside 0 to 7 and give 9.
        return code >= 0 && code < 8 ? code + 1 : 9;
    }
}
