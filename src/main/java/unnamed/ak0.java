package unnamed;

import android.os.IBinder;

/** The resolved account: the account accessor's binder (d) and the resolve result (e). */
public class ak0 {
    public IBinder d;
    public ConnectionStatus e;
}
