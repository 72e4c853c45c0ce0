/*
 * Applies one queued action to a listener.
 */
package unnamed;

/** An action queued on an EventQueue and applied to each of its listeners. */
public interface Acceptor {
    /**
     * Called once per listener of the queue.
     */
    void accept(Object listener);
}
