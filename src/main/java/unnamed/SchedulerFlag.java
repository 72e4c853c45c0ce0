/*
 * DEVICE_IDLE is the only condition defined here.
 */
package unnamed;

/** A condition a scheduled event waits for. */
public enum SchedulerFlag {
    DEVICE_IDLE
}
