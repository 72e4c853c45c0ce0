/*
 * A single-method hook with no arguments and no result.
 */
package unnamed;

/** An operation run later by DispatchRunnable kind 5. */
public interface DeferredOperation {
    void execute();
}
