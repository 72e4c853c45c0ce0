/*
 * Sends Parcels to a remote IBinder by transaction code and returns the reply; asBinder exposes
 * that same binder.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class BinderProxy implements RemoteInterface, IInterface {
    public final IBinder remote;

    public BinderProxy(IBinder binder) {
        this.remote = binder;
    }

    public final Parcel transact(Parcel data, int code) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            // Flags 0 waits for the reply. data is recycled on every exit; a returned reply is the
            // caller's to recycle, and a RuntimeException, including one rethrown by
            // readException, recycles it first.
            this.remote.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.remote;
    }
}
