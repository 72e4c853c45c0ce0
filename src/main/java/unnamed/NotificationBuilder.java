/*
 * Builds a notification in one of two ways, decided by the constructor used. The spec constructor
 * sets channelName and title for MessageBuilder.show. The builder constructor sets the context and
 * channelId that build() needs. Setters only store their values; build() turns them into a
 * NotificationCompat.Builder. From the notification field, build() reads only the icon and the
 * deleteIntent.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.drawable.Icon;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;

/**
 * A notification. As a spec (channel name and title, with the fields below) it is shown by
 * MessageBuilder.show; as a builder on a context and channel id (contentTitle, contentText, flags,
 * style, large icon, actions, contentIntent) build() gives the Notification, which starts as
 * {@link #notification} so fields set on it directly are kept.
 */
public final class NotificationBuilder {

    /** Longest text a notification keeps, as androidx does. */
    private static final int MAX_CHARSEQUENCE_LENGTH = 5 * 1024;

    // spec
    public String channelName;
    public String title;
    public String channelId;
    /** The R.integer resource holding the notification id. */
    public int notificationId;
    public String tag;
    public String text;
    public String subtitle;
    public String bigText;
    public String primaryActionLabel;
    public String secondaryActionLabel;
    /** Called by MessageBuilder.show before the notification is built. */
    public NotificationCallback callback;

    // shared
    public PendingIntent contentIntent;
    /**
     * Zero or negative means no timeout is set.
     */
    public long timeoutMs;

    // builder
    public Context context;
    public CharSequence contentTitle;
    public CharSequence contentText;
    /**
     * build() reads only icon and deleteIntent from this object.
     */
    public final Notification notification = new Notification();
    public final ArrayList<NotificationCompat.Action> actions = new ArrayList<>();
    /**
     * Bits OR-ed in by setFlags. build() maps only ONLY_ALERT_ONCE, ONGOING_EVENT and AUTO_CANCEL;
     * any other bits are ignored.
     */
    private int flags;
    private AccountingData style;
    private Icon largeIcon;

    public NotificationBuilder(String channelName, String title) {
        this.channelName = channelName;
        this.title = title;
    }

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    /**
     * Example: a 6000-character text comes back as its first 5120 characters. Null or shorter text
     * is returned unchanged.
     */
    public static CharSequence limitLength(CharSequence text) {
        if (text != null && text.length() > MAX_CHARSEQUENCE_LENGTH) {
            return text.subSequence(0, MAX_CHARSEQUENCE_LENGTH);
        }
        return text;
    }

    /**
     * Null actions are dropped. Actions are shown in the order they were added.
     */
    public final void addAction(NotificationCompat.Action action) {
        if (action != null) {
            actions.add(action);
        }
    }

    /**
     * Bits can only be added, never cleared.
     */
    public final void setFlags(int flag) {
        flags |= flag;
    }

    /** A big-text style: extras is the summary, bigText the expanded text. */
    public final void setStyle(AccountingData style) {
        this.style = style;
    }

    public final void setLargeIcon(Icon icon) {
        this.largeIcon = icon;
    }

    public final Notification build() {
        // context and channelId are set only by the builder constructor. The spec constructor
        // leaves them null.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        builder.setContentIntent(contentIntent);
        builder.setOnlyAlertOnce((flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0);
        builder.setOngoing((flags & Notification.FLAG_ONGOING_EVENT) != 0);
        builder.setAutoCancel((flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // An icon of 0 means none was set, so the default notification icon is used.
        if (notification.icon != 0) {
            builder.setSmallIcon(notification.icon);
        } else {
            builder.setSmallIcon(NotificationConstants.NOTIFICATION_ICON);
        }
        builder.setDeleteIntent(notification.deleteIntent);
        if (timeoutMs > 0) {
            builder.setTimeoutAfter(timeoutMs);
        }
        if (style != null) {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            // The summary is set only when extras is a CharSequence. bigText is always applied.
            if (style.extras instanceof CharSequence) {
                bigTextStyle.setSummaryText((CharSequence) style.extras);
            }
            bigTextStyle.bigText(style.bigText);
            builder.setStyle(bigTextStyle);
        }
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        for (NotificationCompat.Action action : actions) {
            builder.addAction(action);
        }
        Notification built = builder.build();
        // fields set on the notification field directly stay in force
        if (notification.deleteIntent != null) {
            // deleteIntent is set again on the built Notification itself, after build().
            built.deleteIntent = notification.deleteIntent;
        }
        return built;
    }
}
