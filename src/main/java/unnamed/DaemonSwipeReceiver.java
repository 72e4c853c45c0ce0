/*
 * On any intent it receives, looks up the registered client and calls destroyInternal on it. With
 * no client registered, it only logs.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives "onDaemonSwipeAction", which DaemonService sends when its task is swiped away and it
 * stops: the client of this process lets go of its connection to the daemon as well.
 */
public final class DaemonSwipeReceiver extends BroadcastReceiver {
    public static final ClassLogger logger = new ClassLogger(DaemonSwipeReceiver.class);

    @Override
    public final void onReceive(Context context, Intent intent) {
        logger.debug("daemon swipe action received");
        ZalderaClientBase client = EngineRegistry.getClient(null);
        if (client != null) {
            client.destroyInternal();
        }
    }
}
