/*
 * Applies a partial update: each extra present overwrites one field of the service's
 * notificationState, and absent ones keep their old values. The notification is refreshed once at
 * the end, even when no extra matched.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaldera.speedifysdk.DaemonService;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Receives BROADCAST_UPDATE_FOREGOUND_NOTIFICATION from the report handlers. Each broadcast carries
 * only the values that changed; they are copied into the service's notification state and the
 * foreground notification is refreshed.
 */
public final class UpdateNotificationReceiver extends BroadcastReceiver {
    public final DaemonService service;

    public UpdateNotificationReceiver(DaemonService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        StateSnapshot state = service.notificationState;
        if (intent.hasExtra("server_name")) {
            // A server label may carry a suffix after '#', which is not shown.
            String name = intent.getStringExtra("server_name");
            // Example: "East#2" cuts at index 4 to "East"; a name without '#', or a null name, is
            // stored as is.
            int cut = name != null ? name.indexOf('#') : -1;
            state.serverName = cut > -1 ? name.substring(0, cut) : name;
        }
        if (intent.hasExtra("state")) {
            // A missing or unreadable value becomes -1 before ConnectionStates.numberOf converts
            // it.
            state.state = ConnectionStates.numberOf(intent.getIntExtra("state", -1));
        }
        if (intent.hasExtra("killswitch")) {
            // The current value is the fallback, so an extra of the wrong type leaves killswitch
            // unchanged.
            state.killswitch = intent.getBooleanExtra("killswitch", state.killswitch);
        }
        if (intent.hasExtra("network_share_shared_networks")) {
            String shared = intent.getStringExtra("network_share_shared_networks");
            // Null or empty yields an empty list; otherwise the string splits on comma-space, e.g.
            // "a, b" gives [a, b], copied out of the fixed-size Arrays.asList view so the list can
            // grow.
            state.peers = shared == null || shared.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(shared.split(", ")));
        }
        if (intent.hasExtra("network_share_active_clients")) {
            state.peerCount = intent.getIntExtra("network_share_active_clients", state.peerCount);
        }
        service.updateForegroundNotification();
    }
}
