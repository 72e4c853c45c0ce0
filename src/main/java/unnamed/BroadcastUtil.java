/*
 * Keeps an in-process registry of receivers with their filters, plus the last sticky intent per
 * action, all guarded by lock. registerReceiver wraps each BroadcastReceiver in a
 * LocalBroadcastReceiver, records it, and replays matching sticky intents through the main
 * handler. send only posts a TargetDispatchRunnable, which does the delivery later on the main
 * thread. The other helpers build and register package-scoped system broadcasts, and start the VPN
 * service or report its failure.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;

import androidx.core.content.ContextCompat;

import com.zaldera.speedifysdk.ContextHelpers;
import com.zaldera.speedifysdk.LocalBroadcastReceiver;
import com.zaldera.speedifysdk.VPNPermissionDialog;
import com.zaldera.speedifysdk.VPNService;

import java.util.ArrayList;

/**
 * The app's one in-process broadcast bus: receivers registered here get every intent sent here
 * whose action their filter matches, on the main thread (TargetDispatchRunnable kind 7). Also the
 * helpers for the app's own system broadcasts (notification actions, breadcrumbs) and the VPN
 * service start.
 */
public final class BroadcastUtil {
    public static final ClassLogger logger = new ClassLogger(BroadcastUtil.class);

    /** Guards receivers and sticky. */
    public static final Object lock = new Object();
    /** Registered receivers, each with its record (filter and the receiver the bus calls). */
    public static final ArrayMap<Object, ReceiverRecord> receivers = new ArrayMap<>();
    /** The bus side of each registered BroadcastReceiver, held here while it is registered. */
    private static final ArrayMap<Object, LocalBroadcastReceiver> adapters = new ArrayMap<>();
    /** The last sticky intent of each action, handed to receivers that register later. */
    private static final ArrayMap<String, Intent> sticky = new ArrayMap<>();
    /**
     * Main-thread handler for sticky replays and bus dispatch, so bus receivers run on the main
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BroadcastUtil() {
    }

    // ---- the in-process bus ----

    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // The adapter calls receiver.onReceive. Registering the same receiver again replaces both
        // its adapter and its record, so it is never held twice.
        LocalBroadcastReceiver adapter = receiver::onReceive;
        // Sticky intents are collected under the lock but delivered after it is released, through
        // post, so onReceive never runs while the lock is held and cannot change the maps during
        // the scan.
        ArrayList<Intent> pending = new ArrayList<>();
        synchronized (lock) {
            adapters.put(receiver, adapter);
            receivers.put(receiver, new ReceiverRecord(adapter, filter));
            for (int i = 0; i < sticky.size(); i++) {
                // Replays match by action only: e.g. a filter for action A gets the last sticky A
                // intent once, right after registering, whatever categories or data the filter
                // names.
                if (filter.matchAction(sticky.keyAt(i))) {
                    pending.add(sticky.valueAt(i));
                }
            }
        }
        for (Intent intent : pending) {
            mainHandler.post(() -> adapter.onLocalReceive(ContextHelpers.getApplicationContext(), intent));
        }
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (lock) {
            // Removing a receiver that is not registered changes nothing.
            receivers.remove(receiver);
            adapters.remove(receiver);
        }
    }

    /** Hands the intent to every registered receiver whose filter matches its action. */
    public static void send(Context context, Intent intent) {
        // Only posts, so no receiver runs before send returns, even when called on the main
        // thread.
        mainHandler.post(new TargetDispatchRunnable(context.getApplicationContext(), 7, intent));
    }

    /** Sends the intent and keeps it as the last of its action for receivers that register later. */
    public static void visibleAndSticky(Context context, Intent intent) {
        synchronized (lock) {
            // The entry is stored before sending, so a receiver registering in between still gets
            // it by replay. Only the newest intent per action is kept; an older one is replaced.
            sticky.put(intent.getAction(), intent);
        }
        send(context, intent);
    }

    // ---- the app's own system broadcasts ----

    /** An intent of the app's action "<package>.<name>", delivered only within this app. */
    public static Intent createIntent(Context context, String name) {
        // For example, package p and name "x" give action "p.x"; setPackage makes the broadcast
        // explicit to this app.
        Intent intent = new Intent(context.getPackageName() + "." + name);
        intent.setPackage(context.getPackageName());
        return intent;
    }

    /** Registers the receiver on the application context for the app's own broadcasts "<package>.<name>". */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, String name) {
        // The filter's action matches createIntent(context, name), and RECEIVER_NOT_EXPORTED stops
        // other apps from sending to it. The unregisterReceiver(BroadcastReceiver) above only
        // touches the bus and does not remove this registration.
        ContextCompat.registerReceiver(context.getApplicationContext(), receiver,
                new IntentFilter(context.getPackageName() + "." + name), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    // ---- VPN service start ----

    public static void startVpnService(Context context, String ipv4, int ipv4Subnet, String ipv6, String[] excludeAddrs,
                                       int mtu, String[] dnsAddrs, boolean includeSysDns) {
        // The tunnel settings travel to VPNService as extras under these keys, which the service
        // has to read under the same names.
        Intent intent = new Intent(context, VPNService.class);
        intent.putExtra("ipv4", ipv4);
        intent.putExtra("ipv4_subnet", ipv4Subnet);
        intent.putExtra("ipv6", ipv6);
        intent.putExtra("excludeAddr", excludeAddrs);
        intent.putExtra("mtu", mtu);
        intent.putExtra("dnsAddrs", dnsAddrs);
        intent.putExtra("includeSysDns", includeSysDns);
        context.startService(intent);
    }

    /** The VPN could not be prepared: the engine is told the tunnel failed. */
    public static void handleStartFailure(Context context) {
        // Reports a fixed message through VPNService.SignalTunError.
        VPNService.SignalTunError("failed to prepare VPN");
    }

    /** As handleStartFailure, and the permission screen closes. */
    public static void handlePrepareFailure(VPNPermissionDialog dialog) {
        // The dialog serves as the context, then finish closes the permission screen after the
        // failure is reported.
        handleStartFailure(dialog);
        dialog.finish();
    }
}
