/*
 * Client listener whose only active callback is the VPN permission result; most other callbacks
 * have empty bodies. On a result it tells a web-view host activity that the permission request
 * completed and is no longer pending. A grant detaches the listener stored on the actions object
 * from the client and clears that field. A denial increments failureCount. On the second denial it
 * scans installed packages for listed conflicting apps and posts an alert through the actions'
 * main handler, naming the app or using generic text.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zaldera.speedifyandroid.R;
import com.zaldera.speedifyandroid.ZalderaUI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class VpnPermissionCallback implements ClientListener {
    /**
     * Serves as the web-view host check and as the Context for package lookups and string
     * resources.
     */
    public final Activity activity;
    public final ZalderaActions actions;
    /**
     * Public and only incremented in this class, so a grant does not reset it here; the conflict
     * alert fires only when it equals 2.
     */
    public int failureCount;

    public VpnPermissionCallback(ZalderaActions actions, Activity activity) {
        this.activity = activity;
        this.actions = actions;
    }


    @Override
    public void onErrorCode(int errorCode) {
        if (errorCode == 0) {
            throw null;
        }
    }

    @Override
    public void onStatusChanged(NetworkSettings status) {

    }

    @Override
    public void onListChanged(ArrayList list) {

    }

    @Override
    public void onStatusUpdated(NetworkSettings status) {

    }

    @Override
    public void onListUpdated(ArrayList list) {

    }

    @Override
    public void onJsonReceived(JSONObject object) {

    }

    @Override
    public void onTextReceived(String text) {

    }

    @Override
    public void onStatusReceived(NetworkSettings status) {

    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onStatusRefreshed(NetworkSettings status) {

    }

    @Override
    public void onStatusReported(NetworkSettings status) {

    }

    @Override
    public void onAccountingData(AccountingData data) {

    }

    @Override
    public void onServerMessage(ServerInfo server, String message) {

    }

    @Override
    public void onListReceived(ArrayList list) {

    }

    @Override
    public void onListRefreshed(ArrayList list) {

    }

    @Override
    public void onServerChanged(ServerInfo server) {

    }

    @Override
    public void onConnectMethodChanged(FlagHolder method) {

    }

    @Override
    public void onStatusLoaded(NetworkSettings status) {

    }

    @Override
    public void onStatusSynced(NetworkSettings status) {

    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onRefreshed() {

    }

    @Override
    public void onStreamingStats(StreamingStats stats) {

    }

    @Override
    public void onLocalProxySettings(LocalProxySettings settings) {

    }

    @Override
    public void onUsageData(UsageData usage) {

    }

    @Override
    public void onStatusRestored(NetworkSettings status) {

    }

    @Override
    public void onListLoaded(ArrayList list) {

    }

    @Override
    public void onRequestResult(String name, int code, UsageData handler) {

    }

    @Override
    public void onSettingsState(FlagHolder state) {

    }

    @Override
    public void onUsageUpdated(UsageData usage) {

    }

    @Override
    public void onNamedListReceived(String name, ArrayList list) {

    }

    @Override
    public void onJsonUpdated(JSONObject object) {

    }

    @Override
    public void onServerProgress(ServerInfo server, int current, int total) {

    }

    @Override
    public void onCleared() {

    }

    @Override
    public void onTextUpdated(String text) {

    }

    @Override
    public void onTextChanged(String text) {

    }

    @Override
    public void onTextResult(String name, int code, String text) {

    }

    @Override
    public void onJsonArrayReceived(JSONArray array) {

    }

    @Override
    public void onListReported(ArrayList list) {

    }

    @Override
    public void onVpnPermissionResult(boolean vpnResult) {
        ZalderaActions.log.debug("OnVPNPermissionResult " + vpnResult);

        // Only a ZalderaUI host gets the web view updates. Any exception while building or
        // posting them is swallowed, so the grant or denial handling below still runs.
        if (activity instanceof ZalderaUI) {
            try {
                // The first message reports the permission id and whether it was allowed; the
                // second marks the request as no longer pending.
                JSONObject json = new JSONObject();
                json.put("permissionId", "vpn");
                json.put("allowed", vpnResult);
                ((ZalderaUI) activity).postToWebView(MessageBuilder.build("completePermission", json));


                JSONObject vpnPend = new JSONObject();
                vpnPend.put("active", false);
                ((ZalderaUI) activity).postToWebView(MessageBuilder.build("setVpnPermissionRequestPending", vpnPend));

            } catch (Exception e) {}
        }
        if (vpnResult) {
            // If there is no client, the removal is skipped, but the listener field is still
            // cleared.
            ZalderaClientBase client = EngineRegistry.getClient(null);

            // The listener is read from the actions object rather than taken to be this instance.
            // It is removed only when both it and the client exist.
            VpnPermissionCallback listener = actions.vpnPermissionListener;
            if (client != null && listener != null)
                client.listenersA.removeListener(listener);

            actions.vpnPermissionListener = null;
        } else {
            failureCount++;
            ZalderaActions.log.debug("consecutive vpn permission failures " + failureCount);
            // Equality rather than a lower bound, so the package scan and alert happen once, on
            // the second denial; later denials only log the count.
            if (failureCount == 2) {
                PackageManager pm = activity.getApplicationContext().getPackageManager();
                List<PackageInfo> apps;

                // From API 33 getInstalledPackages takes a PackageInfoFlags object; earlier levels
                // use the int flag form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    apps = pm.getInstalledPackages(BackDispatcherCompat.getPackageInfoFlags());
                else
                    apps = pm.getInstalledPackages(PackageManager.GET_META_DATA);

                // Installed apps that are known to conflict with the VPN permission
                List<String> packageNames = Arrays.asList("com.att.mobilesecurity", "com.securityandprivacy.android.verizon.vms");

                String knownBlocker = null;
                // When the package list is null, knownBlocker stays null and the generic message
                // is chosen.
                if (apps != null) {
                    for (PackageInfo pi : apps) {
                        try {
                            // The break leaves only this inner loop, so the outer scan keeps going
                            // and a later match overwrites knownBlocker.
                            for (String p : packageNames) {
                                if (ObjectsUtil.equal(pi.packageName, p)) {
                                    knownBlocker = pi.packageName;
                                    ApplicationInfo ai = pi.applicationInfo;
                                    if (ai != null) {
                                        // The label replaces the package name when ApplicationInfo
                                        // is present. If the label is not a String, the cast
                                        // throws, the catch below logs it, and the package name is
                                        // kept.
                                        knownBlocker = (String) pm.getApplicationLabel(ai);
                                    }
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            // A failure on one package is logged and the scan goes on with the
                            // next.
                            ZalderaActions.log.errorWithException("failed to check package", e);
                        }
                    }
                }

                // A found app is named in the specific message; otherwise the generic text is
                // used.
                String body = knownBlocker != null ? activity.getString(R.string.vpn_permission_conflict_message_specific, knownBlocker)
                        : activity.getString(R.string.vpn_permission_conflict_message_generic);

                // Strings are resolved here, with the activity as Context, before the alert task
                // is built.
                String title = activity.getString(R.string.vpn_permission_conflict_title);
                // The alert is posted through the actions' main handler, not shown directly here.
                actions.mainHandler.post(new AlertPopupTask(actions, "vpn_permission_conflict", activity, title, body, 30000));
            }
        }
    }
}
