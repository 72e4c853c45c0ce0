/*
 * Declares a task that computes one value or throws any Exception.
 */
package unnamed;

/** A task whose result is handed to a handler (JsBridgeTask kind 1). */
public interface TaskCallable {
    Object call() throws Exception;
}
