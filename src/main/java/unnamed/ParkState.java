/*
 * Names five states, from CPU_ACQUIRED to TERMINATED, with no attached behavior.
 */
package unnamed;

public enum ParkState {
    CPU_ACQUIRED,
    BLOCKING,
    PARKING,
    DORMANT,
    TERMINATED
}
