/*
 * A hook that fills in a notification builder before the notification is posted.
 */
package unnamed;

/** Completes a NotificationBuilder (actions, content intent, timeout) before it is posted. */
public interface NotificationCallback {
    void accept(NotificationBuilder builder);
}
