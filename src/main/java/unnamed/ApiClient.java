/*
 * An API connection that can be closed with a reason.
 */
package unnamed;

/** A connected Play services API client. */
public interface ApiClient {
    void disconnect(String reason);
}
