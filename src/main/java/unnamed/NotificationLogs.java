/*
 * Holds one shared logger; the private constructor prevents instances.
 */
package unnamed;

/** The logger of the main screen's notification receivers. */
public final class NotificationLogs {
    public static final ClassLogger logger = new ClassLogger(NotificationLogs.class);

    private NotificationLogs() {
    }
}
