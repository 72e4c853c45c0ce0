/*
 * Declares the client events with no defaults, so an implementer must supply every method,
 * including the VPN permission result. The status, list and text families each share one payload
 * type. Only the method name separates, for example, onStatusLoaded from onStatusRestored.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listener for the client's events as the VPN permission flow receives them
 * (VpnPermissionCallback), including the result of the VPN permission request.
 */
public interface ClientListener {
    void onAccountingData(AccountingData data);
    void onCleared();
    void onConnectMethodChanged(FlagHolder method);
    /**
     * A bare numeric error code that is not mapped here.
     */
    void onErrorCode(int errorCode);
    void onJsonArrayReceived(JSONArray array);
    void onJsonReceived(JSONObject object);
    void onJsonUpdated(JSONObject object);
    void onListChanged(ArrayList list);
    void onListLoaded(ArrayList list);
    void onListReceived(ArrayList list);
    void onListRefreshed(ArrayList list);
    void onListReported(ArrayList list);
    void onListUpdated(ArrayList list);
    void onLocalProxySettings(LocalProxySettings settings);
    void onNamedListReceived(String name, ArrayList list);
    void onRefreshed();
    /**
     * The result callbacks pair a name and a code with either usage data or, in onTextResult,
     * text.
     */
    void onRequestResult(String name, int code, UsageData usage);
    void onServerChanged(ServerInfo server);
    /**
     * The ServerInfo identifies whose message or progress this is; current and total are passed
     * through as given.
     */
    void onServerMessage(ServerInfo server, String message);
    void onServerProgress(ServerInfo server, int current, int total);
    void onSettingsState(FlagHolder state);
    void onStarted();
    void onStatusChanged(NetworkSettings status);
    void onStatusLoaded(NetworkSettings status);
    void onStatusReceived(NetworkSettings status);
    void onStatusRefreshed(NetworkSettings status);
    void onStatusReported(NetworkSettings status);
    void onStatusRestored(NetworkSettings status);
    void onStatusSynced(NetworkSettings status);
    void onStatusUpdated(NetworkSettings status);
    void onStopped();
    void onStreamingStats(StreamingStats stats);
    void onTextChanged(String text);
    void onTextReceived(String text);
    void onTextResult(String name, int code, String text);
    void onTextUpdated(String text);
    void onUsageData(UsageData usage);
    void onUsageUpdated(UsageData usage);
    void onVpnPermissionResult(boolean vpnResult);
}
