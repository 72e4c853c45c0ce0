/*
 * Fixed sets of news topics and types that decide which messages are shown locally.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The news-message topics and types the app shows (MessagingHelper.shouldShowLocally). */
public final class AllowedMessages {
    /**
     * Wrapped unmodifiable, so callers can test membership but cannot change the sets.
     */
    public static final Set<String> topics = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "marketing", "zalderaLive", "disconnect")));
    public static final Set<String> types = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "notification-center", "text-banner", "notification-popup", "disconnect")));

    private AllowedMessages() {
    }
}
