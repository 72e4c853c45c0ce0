/*
 * Holds static, mutable state shared by MessagingHelper's pull scheduling. Readers and writers
 * synchronize on logger, so they see one consistent set.
 */
package unnamed;

/**
 * The news-message logger, and the settings the messaging pull was last scheduled with
 * (MessagingHelper.refreshSettings / scheduleMessagingPull). The logger is also the lock for them.
 */
public final class LogHolder {
    /**
     * Tagged with MessagingHelper's class, so its output reads as MessagingHelper's own.
     */
    public static final ClassLogger logger = new ClassLogger(MessagingHelper.class);

    public static boolean initialized = false;
    public static boolean shouldPullNews = false;
    public static boolean shouldPullAdNews = false;
    public static String adNewsUrl = "";
    /**
     * Both alert kinds start on, and every pull flag starts off.
     */
    public static boolean marketingAlerts = true;
    public static boolean zalderaLiveAlerts = true;
    public static boolean useTestSuite = false;
    public static String messagingUrl = "";
    public static String userId = "";
    /** In memory only, so the first call in a process schedules the pull. */
    public static boolean scheduled = false;

    private LogHolder() {
    }
}
