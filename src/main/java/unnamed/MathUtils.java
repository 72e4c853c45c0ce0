/*
 * Four static helpers with no shared state: registering receivers for the app's own actions,
 * clamping a long, keying work specs, and forwarding the VPN consent answer to the running
 * client's listeners as a queued event.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/** Small shared helpers: the app's own broadcast actions ("<package>.<name>") and clamping. */
public final class MathUtils {

    private MathUtils() {
    }

    /** Registers receiver for "<package>.<name>", sent by this app's processes only. */
    public static void registerAction(Context context, BroadcastReceiver receiver, String name) {
        // Example: package a.b and name X give the action a.b.X, and senders must use that exact
        // string.
        IntentFilter filter = new IntentFilter(context.getPackageName() + "." + name);
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static long clamp(long value, long min, long max) {
        // Example: clamp(15, 0, 10) is 10 and clamp(-3, 0, 10) is 0. When min is above max, min is
        // returned.
        return Math.max(min, Math.min(max, value));
    }

    /** The key of a work spec: its id and generation together. */
    public static Object generationId(androidx.work.impl.model.WorkSpec spec) {
        // Specs with the same id and generation give equal lists, because List equality compares
        // elements. A new generation of one id gives a different key.
        return java.util.Arrays.asList(spec.id, spec.getGeneration());
    }

    /**
     * The answer of VPNPermissionInitialize's consent screen, handed to the client's listeners
     * (VpnPermissionCallback) on listenersA.
     */
    public static void onVpnPermissionResult(final boolean granted) {
        ZalderaClientBase client = EngineRegistry.getClient(null);
        if (client == null) {
            // With no client, the answer is dropped and nothing is stored.
            return;
        }
        // Listeners that are not a ClientListener are skipped by the event itself.
        Acceptor event = listener -> {
            if (listener instanceof ClientListener) {
                ((ClientListener) listener).onVpnPermissionResult(granted);
            }
        };
        // granted is captured in the event, so the answer outlives this call.
        client.listenersA.enqueue(event, false);
    }
}
