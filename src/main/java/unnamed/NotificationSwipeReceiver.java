/*
 * Handles the dismiss intent by logging it and marking the owning NotificationController's
 * notification as shown; the context and intent are not read.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.zaldera.speedifysdk.IntentReceiver;

/**
 * Handler to catch notification dismiss via swipe
 */
public final class NotificationSwipeReceiver extends IntentReceiver {
    public final NotificationController owner;
    public NotificationSwipeReceiver(NotificationController owner) {
        this.owner = owner;
    }

    @Override
    public final void handleIntent(Context context, Intent intent) {
        NotificationController.LOG.debug("notificationSwipeReceiver");
        // This code only ever sets the flag to true.
        owner.notificationShown = true;
    }
}
