/*
 * kind is fixed at construction; nothing here interprets its value.
 */
package unnamed;

/** The clock the event scheduler settings use; kind selects which. */
public final class SchedulerClock {
    public final int kind;

    public SchedulerClock(int kind) {
        this.kind = kind;
    }
}
