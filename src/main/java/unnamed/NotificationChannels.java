/*
 * Two fixed read-only sets of channel identifiers; "disconnect" belongs to both.
 */
package unnamed;

import java.util.Set;

public abstract class NotificationChannels {
    public static final Set SUPPRESSED_CHANNELS = kotlin.collections.SetsKt.setOf(new String[]{
            "marketing",
            "zalderaLive",
            "disconnect"
    });
    public static final Set NOTIFICATION_CHANNELS = kotlin.collections.SetsKt.setOf(new String[]{
            "notification-center",
            "text-banner",
            "notification-popup",
            "disconnect"
    });
}
