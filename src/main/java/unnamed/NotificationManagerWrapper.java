/*
 * Looks up the notification service once at construction and keeps it for posting or cancelling
 * notifications later.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;

/** Holds the system NotificationManager of a context. */
public final class NotificationManagerWrapper {
    public final NotificationManager manager;

    public NotificationManagerWrapper(Context context) {
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
