/*
 * Plain holder of three public fields, all null until set; scopes is a raw Set with no element
 * type.
 */
package unnamed;

import java.util.Set;

/** Coordinates a sign-in: its callbacks, the sign-in client and the scopes asked for. */
public class SignInTask {
    public ConnectionProgressCallbacks callbacks;
    public SignInClient signInClient;
    public Set scopes;

    /** The sign-in client; n() disconnects it. */
    public interface SignInClient {
        void n();
    }
}
