/*
 * Provides static helpers for notifications and page messages. show lets a NotificationBuilder
 * spec's callback adjust it, then builds and posts the notification under a tag and an integer id
 * read from resources. The cancel methods remove notifications by that same pair or by tag prefix.
 * Taps and label buttons fall back to the getLaunchIntent activity, and every error is logged to
 * log, never thrown.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows and cancels the app's notifications (a NotificationBuilder spec), builds the messages
 * posted to the web page ({"type": name, ...fields}) and gives the app's launch intent.
 */
public final class MessageBuilder {

    public static final ClassLogger log = new ClassLogger(MessageBuilder.class);

    private MessageBuilder() {
    }

    /** The page message {"type": name} plus every field of data. */
    public static String build(String name, JSONObject data) {
        // data's fields go in first and type last, so a type field in data is replaced. Example:
        // build("s", {"type":"x","on":true}) gives on true with type s.
        JSONObject message = new JSONObject();
        try {
            if (data != null) {
                Iterator<String> keys = data.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    message.put(key, data.get(key));
                }
            }
            message.put("type", name);
        } catch (JSONException e) {
            log.errorWithException("failed to build message " + name, e);
        }
        return message.toString();
    }

    public static String buildSimple(String name) {
        // Gives a message holding only the type field.
        return build(name, null);
    }

    /** The activity the notifications open: the registered activity class, else the package's launcher entry. */
    public static Intent getLaunchIntent(Context context) {
        Class activityClass;
        // Read under the same lock its writers use, so a class set on another thread is seen.
        synchronized (NotificationConstants.lock) {
            activityClass = NotificationConstants.notificationClass;
        }
        Intent intent;
        if (activityClass != null) {
            intent = new Intent(context, activityClass);
        } else {
            // null when the package has no launcher activity. A bare intent limited to the package
            // is used instead.
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent == null) {
                intent = new Intent();
                intent.setPackage(context.getPackageName());
            }
        }
        // NEW_TASK is needed because the intent starts an activity from a notification, outside
        // any activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Posts the notification of spec. Its channel is spec.channelId (else the channel name), made
     * with high importance when important is set; its id is the R.integer value of
     * spec.notificationId and its tag spec.tag, else the channel id.
     */
    public static void show(Context context, boolean important, NotificationBuilder spec) {
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = spec.channelId != null ? spec.channelId : spec.channelName;
            // Channels exist only from Android O. Re-creating an existing channel id keeps its
            // first importance, so important counts only when the channel is first made.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(channelId, spec.channelName,
                        important ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_DEFAULT));
            }
            if (spec.context == null) {
                spec.context = context;
            }
            // The callback runs before the builder reads spec, so the fields and actions it
            // changes are used below.
            if (spec.callback != null) {
                spec.callback.accept(spec);
            }
            // Request code 0 with FLAG_UPDATE_CURRENT means all notifications share one launch
            // PendingIntent.
            PendingIntent launch = PendingIntent.getActivity(context, 0, getLaunchIntent(context),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
            builder.setSmallIcon(NotificationConstants.NOTIFICATION_ICON);
            builder.setContentTitle(NotificationBuilder.limitLength(spec.title));
            if (spec.text != null) {
                builder.setContentText(NotificationBuilder.limitLength(spec.text));
            }
            if (spec.subtitle != null) {
                builder.setSubText(NotificationBuilder.limitLength(spec.subtitle));
            }
            if (spec.bigText != null) {
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(NotificationBuilder.limitLength(spec.bigText)));
            }
            builder.setContentIntent(spec.contentIntent != null ? spec.contentIntent : launch);
            // Dismissed when the user taps it.
            builder.setAutoCancel(true);
            // Priority matters only before Android O, where channels do not set importance.
            builder.setPriority(important ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_DEFAULT);
            // Zero or less means no timeout.
            if (spec.timeoutMs > 0) {
                builder.setTimeoutAfter(spec.timeoutMs);
            }
            // Both label buttons open the same launch intent and have no icon.
            if (spec.primaryActionLabel != null) {
                builder.addAction(0, NotificationBuilder.limitLength(spec.primaryActionLabel), launch);
            }
            if (spec.secondaryActionLabel != null) {
                builder.addAction(0, NotificationBuilder.limitLength(spec.secondaryActionLabel), launch);
            }
            for (NotificationCompat.Action action : spec.actions) {
                builder.addAction(action);
            }
            // A notification is known by tag and id, so posting the same pair again replaces the
            // one shown.
            String tag = spec.tag != null ? spec.tag : channelId;
            // getInteger turns the resource reference into its number. Example: an R.integer
            // resource holding 5 gives id 5.
            manager.notify(tag, context.getResources().getInteger(spec.notificationId), builder.build());
        } catch (Exception e) {
            log.errorWithException("failed to show notification", e);
        }
    }

    /** Cancels the notification with the id held by the R.integer resource idRes and the given tag. */
    public static void cancelNotification(int idRes, Context context, String tag) {
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Needs the same tag and resolved id that show used, or nothing is cancelled.
            manager.cancel(tag, context.getResources().getInteger(idRes));
        } catch (Exception e) {
            log.errorWithException("failed to cancel notification", e);
        }
    }

    /** Cancels every notification of this app whose tag starts with tagPrefix. */
    public static void cancelNotification(Context context, String tagPrefix) {
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Lists only this app's notifications that are showing now.
            for (StatusBarNotification active : manager.getActiveNotifications()) {
                String tag = active.getTag();
                // Untagged notifications are skipped. Example: prefix pair_ cancels pair_a and
                // pair_b.
                if (tag != null && tag.startsWith(tagPrefix)) {
                    manager.cancel(tag, active.getId());
                }
            }
        } catch (Exception e) {
            log.errorWithException("failed to cancel notifications", e);
        }
    }

    /** Binary search of value in the first size entries of the sorted array; not found gives ~insertion point. */
    public static int binarySearch(long[] array, int size, long value) {
        // hi starts at size - 1, so entries past size are never read. Size 0 returns -1 at once.
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            // The unsigned shift keeps the midpoint right even if lo + hi overflows an int.
            int mid = (lo + hi) >>> 1;
            long midVal = array[mid];
            if (midVal < value) {
                lo = mid + 1;
            } else if (midVal > value) {
                hi = mid - 1;
            } else {
                // With duplicates, any matching index may be returned.
                return mid;
            }
        }
        // Example: {10, 20, 30} with size 3 and value 25 ends with lo 2 and returns ~2, which is
        // -3. Callers recover the insertion point with ~result.
        return ~lo;
    }
}
