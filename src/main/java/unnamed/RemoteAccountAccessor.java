/*
 * Wraps a binder from another process, and asBinder hands back that same binder so it can cross
 * processes again.
 */
package unnamed;

import android.os.IBinder;

/** An account accessor living in another process, reached through its binder. */
public final class RemoteAccountAccessor implements AccountAccessor {
    public final IBinder binder;

    public RemoteAccountAccessor(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }
}
