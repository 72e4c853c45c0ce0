/*
 * Implementations write only applyToTarget, and the default accept passes the listener on
 * unchanged.
 */
package unnamed;

/** An event queued on an EventQueue that calls one listener method; accept hands it the listener. */
public interface ListenerCall extends Acceptor {
    void applyToTarget(Object listener);

    @Override
    default void accept(Object listener) {
        applyToTarget(listener);
    }
}
