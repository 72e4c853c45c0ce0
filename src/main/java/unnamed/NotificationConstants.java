package unnamed;

import com.zaldera.speedifyandroid.R;

/**
 * Shared notification constants and state
 */
public abstract class NotificationConstants {
	public static final ClassLogger LOG = new ClassLogger(NotificationConstants.class);

	/** An object used for locking around notifications. */
	public static final Object lock = new Object();

	public static final int NOTIFICATION_ICON = R.drawable.zaldera_notification_icon;

	/**
	 * Android vibration patterns alternate off/on durations in ms: wait 200, buzz 200, pause 200.
	 */
	public static final long[] vibratePattern = new long[]{200, 200, 200};

	public static Class notificationClass;
}
