/*
 * Declares the client events as default no-op methods on top of StateListener, so an implementer
 * overrides only the events it needs. Payloads are parsed settings objects, raw JSON, strings or
 * untyped lists. Several events share NetworkSettings or FlagHolder, so the method name alone says
 * which event fired.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The client's event listener (StateListener) under the names NetworkSharingNotifications uses for
 * its network, account and Pair and Share events. Every method has an empty default.
 */
public interface ClientEventListener extends StateListener {
    default void onNetworkAdded(NetworkSettings networkSettings) { }
    default void onStatsReceived(boolean hasReceivedStats) { }
    /**
     * A raw ArrayList whose element type this interface does not fix, so implementers must cast.
     */
    default void onNetworkSettingsList(ArrayList networkSettings) { }
    default void onNetworkRemoved(NetworkSettings networkSettings) { }
    default void onNetworksChanged(ArrayList networkSettings) { }
    default void onStateChanged(JSONObject state) { }
    default void onNameChanged(String name) { }
    default void onNetworkUpdated(NetworkSettings networkSettings) { }
    default void onNetworkConnected(NetworkSettings networkSettings) { }
    default void onNetworkDisconnected(NetworkSettings networkSettings) { }
    default void onAccountingData(AccountingData accountingData) { }
    default void onConnectedServers(ArrayList connectedServers) { }
    default void onFailedConnections(ArrayList failedConnections) { }
    default void onConnectionState(int state) { }
    default void onServerInfo(ServerInfo serverInfo) { }
    default void onPriorityChanged(NetworkSettings priority) { }
    default void onNetworkPriority(NetworkSettings priority) { }
    default void onStatsCleared() { }
    default void onSettingsChanged() { }
    default void onLocalProxySettings(LocalProxySettings settings) { }
    default void onStreamingStats(StreamingStats stats) { }
    default void onFlags(FlagHolder settings) { }
    default void onNetworkStats(NetworkSettings networkSettings) { }
    default void onSettingsList(ArrayList settings) { }
    /**
     * The same parameters as CallbackHandler.onUsageData.
     */
    default void onUsageData(String adapter, int adapterType, UsageData usage) { }
    default void onDscpSettings(DscpSettings settings) { }
    default void onFlagsChanged(FlagHolder settings) { }
    /**
     * days is a list here but an int in onDataLimitWarning, so the two take different payload
     * shapes.
     */
    default void onDataLimits(String dataLimit, ArrayList days) { }
    default void onStatus(JSONObject status) { }
    /**
     * Carries no payload at all.
     */
    default void onDaemonExit() { }
    default void onDescription(String description) { }
    default void onUuid(String uuid) { }
    default void onDataLimitWarning(String dataLimit, int days, String data) { }
    /**
     * Port ranges come as the raw JSONArray, left unparsed.
     */
    default void onPortRanges(JSONArray portRanges) { }
    default void onPeers(ArrayList peers) { }
}
