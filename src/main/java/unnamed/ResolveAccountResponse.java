/*
 * A mutable result record holding the accessor binder and the resolve status.
 */
package unnamed;

import android.os.IBinder;

/** The resolved account: the account accessor's binder and the resolve result. */
public class ResolveAccountResponse {
    public IBinder accountAccessor;
    public ConnectionStatus connectionResult;
}
