/*
 * Single-method callback that receives the status describing why the connection failed.
 */
package unnamed;

/** Told when connecting to a Play services API failed. */
public interface FailureListener {
    void onConnectionFailed(ConnectionStatus status);
}
