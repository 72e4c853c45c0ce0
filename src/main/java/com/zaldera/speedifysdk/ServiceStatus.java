/*
 * Maps the daemon's raw connection codes to named states and back: each State carries its code,
 * set in its constructor rather than taken from its position, and fromValue finds a state by a
 * linear search over all eight.
 */
package com.zaldera.speedifysdk;

/**
 * The daemon's connection states, with the raw codes it reports in report_current_state and that
 * the store keeps as "vpnState".
 */
public final class ServiceStatus {

    public enum State {
        LOGGED_OUT(0),
        LOGGING_IN(1),
        LOGGED_IN(2),
        AUTO_CONNECTING(3),
        CONNECTING(4),
        DISCONNECTING(5),
        CONNECTED(6),
        OVERLIMIT(7);

        private final int value;

        State(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The state of an engine code; LOGGED_OUT for a code the engine does not report (e.g. -1, none stored). */
        public static State fromValue(int value) {
            for (State state : values()) {
                if (state.value == value) {
                    return state;
                }
            }
            // An unknown code falls back to LOGGED_OUT rather than throwing: fromValue(6) is
            // CONNECTED, but fromValue(9) and fromValue(-1) are both LOGGED_OUT.
            return LOGGED_OUT;
        }
    }
}
