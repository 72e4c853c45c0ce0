/*
 * Mutable pair of public fields, both null until set.
 */
package unnamed;

/** The response to a sign-in: its result and the resolved account. */
public class SignInResponse {
    public ConnectionStatus connectionResult;
    public ResolveAccountResponse resolveAccountResponse;
}
