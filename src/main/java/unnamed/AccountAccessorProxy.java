/*
 * Client-side binder proxy whose getAccount writes the interface token, makes a synchronous
 * transaction with code 2 and flags 0, rethrows any exception reported in the reply through
 * readException, and then reads an Account from the reply with ParcelHelper.
 */
package unnamed;

import android.accounts.Account;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class AccountAccessorProxy implements AccountAccessor, IInterface {
    public final IBinder binder;

    public AccountAccessorProxy(IBinder binder) {
        this.binder = binder;
    }

    public final Account getAccount() throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.google.android.gms.common.internal.IAccountAccessor");
        Parcel reply = Parcel.obtain();
        // The data parcel is recycled in finally on every path, but the reply is recycled only
        // after the Account has been read from it, or at once if a RuntimeException escapes.
        try {
            this.binder.transact(2, data, reply, 0);
            reply.readException();
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        Account account = (Account) ParcelHelper.readParcelable(reply, Account.CREATOR);
        reply.recycle();
        return account;
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }
}
