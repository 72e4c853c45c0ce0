package unnamed;

import java.util.ArrayList;

/**
 * The listener side of the MultiHandler events: each method gets the payload of one engine report.
 * Every method has an empty default.
 */
public interface CallbackTarget {
    /** report_networksharing_local_network_blocked. */
    default void notifyStarted() { }
    /** report_login_error: mapped priority and message. */
    default void notifyStopped(int priority, String message) { }
    /** report_connect_error: mapped priority and message. */
    default void notifyPaused(int priority, String message) { }
    /** report_torrent_use: whether the engine disconnects. */
    default void notifyChanged(boolean forceDisconnect) { }
    /** report_networksharing_peer_pair_change: the peer, its display name and whether it has an auth token. */
    default void onPeerPairChanged(CallbackLogger peer, String alias, boolean haveAuthToken) { }
    /** report_networksharing_discovery. */
    default void onDiscoveryChanged(boolean discovering) { }
    /** report_networksharing_settings. */
    default void onSharingSettings(NetworkSettings settings) { }
    /** report_networksharing_sharesavailable: one parsed entry per peer. */
    default void onSharesAvailable(ArrayList shares) { }
    /** report_vendor_user_data; null when absent. */
    default void onVendorUserData(String userData) { }
}
