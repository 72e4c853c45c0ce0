/*
 * Declares every client event a callback must handle, with no defaults, so an implementer has to
 * supply all of them. Payloads arrive as parsed objects (NetworkSettings, FlagHolder, ServerInfo
 * and others), raw JSON, plain strings or untyped lists. Several events share one payload type, so
 * only the method name tells them apart.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listener for the client's events, as the application list and the main screen receive them
 * (AppListCallback): the local proxy settings load the application list, the vendor local
 * settings carry alreadySeenPasText.
 */
public interface CallbackHandler {
    void checkArray(JSONArray jSONArray);
    void checkResult(int jniResult);
    void checkString(String str);
    void loadApplications(LocalProxySettings settings);
    void onAccountingData(AccountingData accountingData);
    void onAlreadySeenPasText(JSONObject settings);
    void onCanDisconnectChanged(boolean canDisconnect);
    void onDscpSettings(DscpSettings dscpSettings);
    /**
     * A raw ArrayList: the element type is not fixed here, so implementers must cast each element.
     */
    void onEntries(ArrayList arrayList);
    void onFinished();
    void onFlagsChanged(FlagHolder flags);
    void onFlagsReceived(FlagHolder flags);
    void onLines(ArrayList arrayList);
    void onLogger(CallbackLogger callbackLogger);
    /**
     * The CallbackLogger identifies the peer; its equality compares uuid only, so two instances
     * with the same uuid count as the same peer.
     */
    void onLoggerMessage(CallbackLogger callbackLogger, String str);
    void onLoggerProgress(CallbackLogger callbackLogger, int i, int i2);
    void onNamedList(String str, ArrayList arrayList);
    void onNames(ArrayList arrayList);
    /**
     * Eight events share the NetworkSettings payload, and only the method name says which stage
     * was reached.
     */
    void onNetworkSettingsApplied(NetworkSettings settings);
    void onNetworkSettingsChanged(NetworkSettings settings);
    void onNetworkSettingsLoaded(NetworkSettings settings);
    void onNetworkSettingsReceived(NetworkSettings settings);
    void onNetworkSettingsRequested(NetworkSettings settings);
    void onNetworkSettingsReset(NetworkSettings settings);
    void onNetworkSettingsSaved(NetworkSettings settings);
    void onNetworkSettingsUpdated(NetworkSettings settings);
    void onServerInfo(ServerInfo serverInfo);
    void onSettingsJson(JSONObject jSONObject);
    void onStarted();
    void onStopped();
    void onStreamingStats(StreamingStats stats);
    void onStringsChanged(ArrayList arrayList);
    void onStringsReceived(ArrayList arrayList);
    void onTextChanged(String str);
    void onTextReceived(String str);
    /**
     * Usage figures keyed by an adapter name and its numeric type.
     */
    void onUsageData(String adapter, int adapterType, UsageData usage);
    void onWatchlist(ArrayList arrayList);
    void refreshUi();
    void testGlobalConnectivityProgress(String ipInfoAfterServerConnected, int ip_, String str4);
}
