/*
 * Binder proxy that passes its remote binder, interface descriptor and transaction code to
 * BaseBinderProxy and adds no behavior.
 */
package unnamed;

import android.os.IBinder;

public final class RemoteServiceProxy extends BaseBinderProxy {
    public RemoteServiceProxy(IBinder remote, String interfaceDesc, int transactionCode) {
        super(remote, interfaceDesc, transactionCode);
    }
}
