/*
 * Every callback is a default method, so a new one can be added without breaking existing
 * listeners, and a listener that overrides nothing ignores every event. Only two defaults do
 * anything. handleInterruptedError returns false, so a listener that does not override it never
 * stops the caller's own notification. notifyChanged, inherited from CallbackTarget, is turned
 * into showTorrentNotification.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listener for the engine events the client queues (listenersA / listenersB). Every method has an
 * empty default, so a listener implements only the events it handles.
 */
public interface StateListener extends CallbackTarget {
    /**
     * The ArrayList parameters here are raw, so element types are not checked at compile time; an
     * implementer casts the elements.
     */
    default void onListReceived(ArrayList result) { }
    /** A peer to pair with is available (networksharing_new_peer_available). */
    default void onPeerDiscovered(CallbackLogger peer) { }
    default void onListAdded(ArrayList result) { }
    default void onGuidList(String guid, ArrayList addresses) { }
    /** A peer's connection state changed (networksharing_peer_status_change). */
    default void onPeerStateChanged(CallbackLogger peer, int oldState, int newState) { }
    /** A peer asks to pair (networkshare_auth_request). */
    default void onPairRequest(CallbackLogger peer, String name) { }
    default void onArrayResult(JSONArray result) { }
    default void onJsonResult(JSONObject result) { }
    default void onJsonNotified(JSONObject result) { }
    default void onMessageText(String text) { }
    default void onTextReceived(String text) { }
    default void onServersListed(ArrayList result) { }
    default void onListRemoved(ArrayList result) { }
    default void onStart() { }
    default void onStop() { }
    /** The VPN was taken over by another VPN app; true when the listener tells the user itself. */
    default boolean handleInterruptedError() { return false; }
    default void onRefresh() { }
    default void onReset() { }
    default void onServerInfoNotified(FlagHolder result) { }
    default void onPeersListed(ArrayList result) { }
    default void onNamedEvent(String label, int identifier, String value) { }
    default void onLocationChanged(ServerInfo event) { }
    default void onNewAdapter(String adapter) { }
    default void onOverlimit(String guid, int adapterType, UsageData data) { }
    default void onAccountChanged(AccountingData event) { }
    /** The current connection state (current_state). */
    default void onCodeChanged(int code) { }
    /**
     * Several NetworkSettings callbacks share one signature, so a listener must override the exact
     * method for its event; overriding a neighbouring one compiles but never fires for that event.
     */
    default void onStatsReceived(NetworkSettings event) { }
    default void onStatsUpdated(NetworkSettings event) { }
    default void onStatsChanged(NetworkSettings value) { }
    default void onStatsLoaded(NetworkSettings settings) { }
    default void onStatsCleared(NetworkSettings prev) { }
    default void onStatsNotified(NetworkSettings prev) { }
    default void onStatsRefreshed(NetworkSettings prev) { }
    default void onDscpChanged(DscpSettings prev) { }
    default void onStatsSaved(NetworkSettings prev) { }
    default void onConnectedChanged(boolean connected) { }
    default void onPrivacyChanged(FlagHolder privacy) { }
    default void onProxyChanged(LocalProxySettings settings) { }
    default void onResult(ZalderaResult result) { }
    default void onListsUpdated(ArrayList result) { }

    /** Captive networks (captive_networks). */
    default void setNetworkList(ArrayList<String> list) { }
    /** The adapters of the networks report. */
    default void processStarlinkAlerts(ArrayList<AdapterInfo> adapterInfo) { }
    default void applyRemoteSettings(JSONObject settings) { }
    default void applyLocalSettings(JSONObject settings) { }
    default void showTorrentNotification() { }
    default void scheduleDataRenewal(AccountingData accountingData) { }
    /** The engine connection was (re)made. */
    default void onStateReset() { }
    default void setLastError(ServerInfo info) { }
    default void failPendingConnects() { }
    default void failPendingConnectsOnStop() { }
    default void processStreamSave(StreamingStats stats) { }
    /** A streaming service was seen (localproxy_domainwatchlist_hit). */
    default void showBypassNotification(String service) { }
    default void onEmptyEvent(String evt) { }

    /** Torrent use was reported. */
    @Override
    default void notifyChanged(boolean forceDisconnect) {
        // Whatever forceDisconnect holds, the call ends in showTorrentNotification, so a listener
        // that overrides only showTorrentNotification still receives torrent reports.
        showTorrentNotification();
    }
}
