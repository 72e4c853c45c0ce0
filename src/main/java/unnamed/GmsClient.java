package unnamed;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

/**
 * A Play services API client: once its service is bound it asks for the remote service with its
 * scopes; a failed binding goes to the failure listener held by failureHandler, if any.
 */
public abstract class GmsClient {
    public Set<Scope> scopes;
    /**
     * Null until it is assigned; with no handler set, there is no listener to tell about a
     * failure.
     */
    public FailureHandler failureHandler;

    public abstract void getRemoteService(Object accountAccessor, Set<Scope> scopes);

    /** Holds the listener told of a failed connection. */
    public static final class FailureHandler {
        public final Object listener;

        public FailureHandler(Object listener) {
            this.listener = listener;
        }
    }
}
