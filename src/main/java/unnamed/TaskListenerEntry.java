/*
 * Pairs one listener with a monitor object of its own, created fresh for each entry.
 */
package unnamed;

/** A listener registered on a task, called while holding lock. */
public class TaskListenerEntry {
    public final Object lock = new Object();
    public final Object listener;

    public TaskListenerEntry(Object listener) {
        this.listener = listener;
    }
}
