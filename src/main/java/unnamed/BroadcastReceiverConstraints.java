/*
 * Holds only one shared log tag built by the androidx.work Logger.
 */
package unnamed;

public abstract class BroadcastReceiverConstraints {
    public static final String TAG = androidx.work.Logger.tagWithPrefix("BrdcstRcvrCnstrntTrckr");
}
