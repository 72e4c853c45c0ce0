/*
 * A single-method callback that receives the finished task's outcome.
 */
package unnamed;

/** Told when a task completes. */
public interface OnCompleteListener {
    void onComplete(TaskOutcome task);
}
