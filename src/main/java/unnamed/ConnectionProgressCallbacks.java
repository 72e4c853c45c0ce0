/*
 * Keeps the client, API manager, key and related objects untyped; reportFailure casts the manager
 * and key back to find the API's state entry.
 */
package unnamed;

/** Connection callbacks of one API client: sign-in results land here. */
public class ConnectionProgressCallbacks {
    public Object client;
    public Object apiManager;
    public Object apiKey;
    public boolean connected;
    public Object accountAccessor;
    public Object scopes;

    /** Reports a failed connection to the API's state entry, if it is still registered. */
    public void reportFailure(ConnectionStatus result) {
        // When there is no entry for apiKey, the failure is dropped without any report.
        ApiConnectionState apiState = (ApiConnectionState) ((GoogleApiManager) this.apiManager).apiStates.get((ApiKey) this.apiKey);
        if (apiState != null) {
            apiState.onConnectionFailed(result, null);
        }
    }
}
