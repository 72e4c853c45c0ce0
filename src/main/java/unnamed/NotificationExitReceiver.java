/*
 * Handles the Exit broadcast by acting on the owner the receiver was built for. A service stops
 * its daemon, and an activity finishes and drops its task. A receiver with no owner releases the
 * registered client, if there is one.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaldera.speedifysdk.DaemonService;

/**
 * Receives "onNotificationExitAction", the Exit button of the foreground notification. The daemon
 * service stops the daemon and ends; a screen closes its task; the client (no target) lets go of
 * its connection to the daemon.
 */
public final class NotificationExitReceiver extends BroadcastReceiver {
    public static final ClassLogger logger = new ClassLogger(NotificationExitReceiver.class);
    /**
     * Null, a DaemonService or an Activity, fixed by the constructor used; onReceive tests the
     * type in that order.
     */
    public final Object target;

    public NotificationExitReceiver() {
        this.target = null;
    }

    public NotificationExitReceiver(DaemonService service) {
        this.target = service;
    }

    public NotificationExitReceiver(Activity activity) {
        this.target = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        logger.debug("exit action received");
        if (target instanceof DaemonService) {
            ((DaemonService) target).stopDaemon();
        } else if (target instanceof Activity) {
            ((Activity) target).finishAndRemoveTask();
        } else {
            ZalderaClientBase client = EngineRegistry.getClient(null);
            // No client may be registered at exit time, so a null lookup means there is nothing to
            // release.
            if (client != null) {
                client.destroyInternal();
            }
        }
    }
}
