package unnamed;

import android.os.IBinder;

/** An account accessor living in another process, reached through its binder. */
public final class zs0 implements xm {
    public final IBinder binder;

    public zs0(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }
}
