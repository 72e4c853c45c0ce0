/*
 * Lets a callback event stand wherever an Acceptor is expected: accept only forwards the listener
 * to handleCallback.
 */
package unnamed;

/** An event queued on an EventQueue that calls one listener method; accept hands it the listener. */
public interface ResultListener extends Acceptor {
    void handleCallback(Object listener);

    @Override
    default void accept(Object listener) {
        handleCallback(listener);
    }
}
