/*
 * Base for tracking one client's connection as its state changes.
 */
package unnamed;

/** Tracks one API client's connection inside the API manager. */
public abstract class ApiConnection {
    public ApiClient client;

    public abstract void handleStateChange();
}
