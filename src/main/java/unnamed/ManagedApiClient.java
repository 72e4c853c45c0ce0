/*
 * disconnect takes a free-text reason, and the scope sets are raw and untyped.
 */
package unnamed;

import java.util.Set;

/** An API client as the API manager drives it. */
public interface ManagedApiClient {
    boolean requiresSignIn();

    void getRemoteService(AccountAccessor accessor, Set scopes);

    Set getScopesForConnectionlessNonSignIn();

    void disconnect(String reason);
}
