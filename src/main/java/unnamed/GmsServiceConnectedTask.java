/*
 * Handles the outcome of binding a service for a Google Play services client. a() checks the bound
 * binder; on success it clears the client's s field and calls d() on the ResultDispatcher held by
 * the client's n peer. b() passes a connection failure to the ConnectionFailedHandler held by the
 * client's o peer. Either peer may be null, and the call to it is then skipped.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

public final class GmsServiceConnectedTask extends GmsClientBase {

    public final IBinder binder;
    public final com.google.android.gms.common.internal.a client;

    public GmsServiceConnectedTask(com.google.android.gms.common.internal.a client, int connectionState, IBinder binder, Bundle bundle) {
        super(client, connectionState, bundle);
        this.client = client;
        this.binder = binder;
    }

    @Override
    public final void b(ConnectionError errorResult) {
        com.google.android.gms.common.internal.a client = this.client;
        NetworkSharingPeer peer = client.o;
        if (peer != null) {
            ConnectionFailedHandler handler = (ConnectionFailedHandler) peer.d;
            handler.b(errorResult);
        }
        System.currentTimeMillis();
    }

    @Override
    public final boolean a() {
        IBinder binder = this.binder;

        try {
            ObjectsUtil.requireNonNull(binder);

            String descriptor = binder.getInterfaceDescriptor();
            com.google.android.gms.common.internal.a gmsClient = this.client;
            String canonicalName = gmsClient.r();

            // A descriptor that differs from the string r() returns, including a null descriptor,
            // since equals(null) is false, logs a warning and rejects the binder.
            if (!canonicalName.equals(descriptor)) {
                String original = gmsClient.r();
                // The capacity is only a sizing hint; String.valueOf keeps a null descriptor from
                // throwing here.
                int capacity = original.length() + 34 + String.valueOf(descriptor).length();
                StringBuilder sb = new StringBuilder(capacity);
                sb.append("service descriptor mismatch: ").append(original).append("");
                sb.append(descriptor);
                Log.w("GmsClient", sb.toString());
                return false;
            }

            IInterface resolvedService = gmsClient.m(binder);

            // The binder is accepted only if m() returns an interface and v() succeeds for (2, 4)
            // or for (3, 4); otherwise a() returns false and leaves the client's fields untouched.
            if (resolvedService == null ||
                    (!gmsClient.v(2, 4, resolvedService) &&
                            !gmsClient.v(3, 4, resolvedService))) {
                return false;
            }

            gmsClient.s = null;

            NetworkSharingPeer peer = gmsClient.n;
            if (peer != null) {
                ResultDispatcher dispatcher = (ResultDispatcher) peer.d;
                dispatcher.d();
            }

            return true;

        } catch (RemoteException e) {
            // A RemoteException from the descriptor call is treated as a dead service, and the
            // binding is reported as failed.
            Log.w("GmsClient", "service probably died");
            return false;
        }
    }
}
