/*
 * Attaches a news message's link to its notification. accept is the NotificationCallback that
 * MessageBuilder.show calls before building. It reads link_url and content_tag from the
 * notification JSON, builds the referrer URL, and picks the in-app WebView activity or a plain
 * ACTION_VIEW intent. One PendingIntent then serves as both the labelled action and the tap
 * target. The message JSON is read only for its id.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.zaldera.speedifyandroid.InternalWebView;
import com.zaldera.speedifyandroid.MessagingManager;
import com.zaldera.speedifyandroid.R;
import com.zaldera.speedifyandroid.WebViewSupport;

import org.json.JSONObject;

/**
 * Adds a news message's link to its notification (MessagingHelper.showMessage): an "open link"
 * action and the content intent, opening the link with the referrer parameters in the app's
 * WebView, or in the browser when there is none. A message without link_url gets neither.
 */
public final class MessageClickHandler implements NotificationCallback {
    public final JSONObject notification;
    public final Context context;
    public final JSONObject message;
    public final int kind;

    public MessageClickHandler(JSONObject notification, Context context, JSONObject message, int kind) {
        this.notification = notification;
        this.context = context;
        this.message = message;
        this.kind = kind;
    }

    @Override
    public void accept(NotificationBuilder builder) {
        // With the null fallback, a missing key gives null and the notification is left unchanged,
        // with no action and no content intent.
        if (notification.optString("link_url", null) == null) {
            return;
        }
        String linkURI = MessagingManager.buildReferrerUrl(notification.optString("link_url", ""), notification.optString("content_tag", ""));
        Intent openLinkIntent;
        // When the internal WebView can't be used, the system chooses the handler for the URI.
        if (WebViewSupport.canUseInternalWebView(context)) {
            openLinkIntent = new Intent(context, InternalWebView.class);
        } else {
            openLinkIntent = new Intent(Intent.ACTION_VIEW);
        }
        openLinkIntent.setData(Uri.parse(linkURI));
        // The message id, cast to int, is the request code, so each message gets its own
        // PendingIntent.
        PendingIntent openLinkPendingIntent = PendingIntent.getActivity(context, (int) message.optLong("id", 0), openLinkIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.addAction(new NotificationCompat.Action.Builder(R.drawable.zaldera_notification_link, notification.optString("link_text", ""), openLinkPendingIntent).build());
        // Tapping the body opens the same link as the action button, through the same
        // PendingIntent.
        builder.contentIntent = openLinkPendingIntent;
    }
}
