/*
 * Receives a failed connection's status and exception.
 */
package unnamed;

/** The API manager's state for one API: told when a connection fails. */
public interface ApiConnectionState {
    void onConnectionFailed(ConnectionStatus result, Exception exception);
}
