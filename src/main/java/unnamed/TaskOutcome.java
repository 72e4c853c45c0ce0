/*
 * Exposes only a failure cause, where null means no exception.
 */
package unnamed;

/** A task's outcome; getException() is the exception it failed with, or null. */
public interface TaskOutcome {
    Exception getException();
}
