/*
 * A second logger tagged with MessagingHelper's class, separate from LogHolder.logger.
 */
package unnamed;

/** The logger of the log-zip code in MessagingHelper. */
public final class LogZipHolder {
    public static final ClassLogger logger = new ClassLogger(MessagingHelper.class);

    private LogZipHolder() {
    }
}
