/*
 * Pairs a filter with a weak reference to its receiver, so the registration alone does not keep
 * the receiver alive. get returns null once the receiver has been collected.
 */
package unnamed;

import android.content.IntentFilter;

import com.zaldera.speedifysdk.LocalBroadcastReceiver;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/** A receiver registered on the in-app broadcast bus, held weakly, with the filter it listens for. */
public final class ReceiverRecord {
    public IntentFilter intentFilter;
    public Reference broadcastReceiver;

    public ReceiverRecord(LocalBroadcastReceiver receiver, IntentFilter intentFilter) {
        this.broadcastReceiver = new WeakReference(receiver);
        this.intentFilter = intentFilter;
    }
}
