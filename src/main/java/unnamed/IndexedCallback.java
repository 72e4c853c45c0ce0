/*
 * Supplies the Accept and Deny actions for a network-sharing pairing notification when accept is
 * called with its notification spec. Both actions are broadcast PendingIntents made by answer and
 * aimed at the NetworkSharingNotifications receiver class. They differ only in the accept extra
 * and in their request codes. owner gives the Context for the button labels and intents, and peer
 * gives the uuid that marks the request in both the extras and the request codes.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.zaldera.speedifyandroid.NetworkSharingNotifications;
import com.zaldera.speedifyandroid.R;

/**
 * Adds Accept and Deny to a pairing request notification. Each sends the peer's uuid back to
 * NetworkSharingNotifications, which answers the engine with allow_networksharing_pair.
 */
public final class IndexedCallback implements NotificationCallback {
    public final NetworkSharingNotifications owner;
    public final CallbackLogger peer;
    public final String name;
    public final int kind;

    public IndexedCallback(NetworkSharingNotifications owner, CallbackLogger peer, String name, int kind) {
        this.owner = owner;
        this.peer = peer;
        this.name = name;
        this.kind = kind;
    }

    @Override
    public void accept(NotificationBuilder builder) {
        Context context = owner.context;
        // Request codes differ per peer and per answer, since PendingIntent matching ignores extras.
        int requestCode = peer.uuid.hashCode() * 2;
        builder.addAction(new NotificationCompat.Action(R.drawable.zaldera_notification_sharing,
                NotificationBuilder.limitLength(context.getString(R.string.ZALDERA_NOTIFICATION_NETWORK_SHARING_ACCEPT)),
                answer(context, requestCode, true)));
        builder.addAction(new NotificationCompat.Action(R.drawable.zaldera_notification_sharing,
                NotificationBuilder.limitLength(context.getString(R.string.ZALDERA_NOTIFICATION_NETWORK_SHARING_DENY)),
                answer(context, requestCode + 1, false)));
    }

    private PendingIntent answer(Context context, int requestCode, boolean accept) {
        Intent intent = new Intent(context, NetworkSharingNotifications.class);
        intent.putExtra("uuid", peer.uuid);
        // request is false on both buttons, so only the accept extra tells the two answers apart.
        intent.putExtra("request", false);
        intent.putExtra("accept", accept);
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching pending intent, and
        // FLAG_IMMUTABLE keeps other apps from changing them.
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
