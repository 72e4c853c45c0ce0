package unnamed;

import android.content.Context;
import android.content.Intent;

import com.zaldera.speedifysdk.BaseReceiver;

/**
 * Handler to catch notification dismiss via swipe
 */
public final class NotificationSwipeReceiver extends BaseReceiver {
    public final NotificationController owner;
    public NotificationSwipeReceiver(NotificationController owner) {
        this.owner = owner;
    }

    /**
     * Every intent received is handled the same way; neither the context nor the intent is read.
     */
    @Override
    public final void handleReceive(Context context, Intent intent) {
        NotificationController.LOG.debug("notificationSwipeReceiver");
        owner.notificationShown = true;
    }
}
