/*
 * Answers engine callbacks for one of two screens, chosen by kind: kind 0 serves the application
 * search activity, and any other kind serves the main UI activity. loadApplications does the real
 * work for kind 0. It reads the proxy settings, scans the installed packages for launchable apps,
 * marks which ones are selected or set by domain watchlist entries, sorts them, and posts the list
 * to the UI thread. For other kinds, onAlreadySeenPasText and refreshUi post MainUiTask work to
 * the main activity. Most other callbacks have no case for either kind and do nothing. Because the
 * activity is cast by kind, its type must match the kind given to the constructor.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zaldera.speedifyandroid.ApplicationSearcher;
import com.zaldera.speedifyandroid.ZalderaUI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance is bound to one activity, and kind decides which of the two behaviours every
 * callback follows.
 */
public final class AppListCallback implements CallbackHandler {
    /**
     * Kind 0 selects the search-screen behaviour, and every other value selects the main UI
     * behaviour. The activity field must be an ApplicationSearcher for 0 and the main UI activity
     * otherwise, or the casts below throw ClassCastException.
     */
    public final int kind;
    public final Activity activity;

    public AppListCallback(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * For kind 0, rebuilds the full app list from the settings and the package manager, then hands
     * it to AppListTask on the UI thread, so this can run off the UI thread.
     */
    @Override
    public final void loadApplications(LocalProxySettings settings) {
        switch (kind) {
            case 0: {
                ApplicationSearcher searchActivity = (ApplicationSearcher) this.activity;
                // The match mode is stored on the activity before SearcherTask is posted, so that
                // task sees the mode from these settings.
                searchActivity.mode = settings.matchMode;
                searchActivity.runOnUiThread(new SearcherTask(0, searchActivity));
                AppListAdapter adapter = searchActivity.appAdapter;
                // The adapter receives the settings' own list object as its selection, not a copy.
                // hasChanges is then reset, because the selection now matches what was loaded.
                ArrayList<String> includedApps = (ArrayList<String>) settings.applications;
                adapter.selectedPackages = includedApps;
                adapter.hasChanges = false;
                ArrayList<NotificationContent> appList;
                ClassLogger log = ApplicationSearcher.log;
                try
                {
                    ArrayList<String> includedPasNames = new ArrayList<>();
                    ArrayList<String> excludedPasNames = new ArrayList<>();
                    // With match mode 2, watchlist entries are skipped, so both lists stay empty
                    // and no app is marked by a watchlist entry.
                    if (settings.matchMode != 2)
                    {
                        for (DomainWatchlistEntry watchlistEntry : (ArrayList<DomainWatchlistEntry>)settings.domainWatchlist)
                        {
                            for (String str : (ArrayList<String>)watchlistEntry.proxiedApplications)
                            {
                                // Apps of enabled entries count as included and apps of disabled
                                // entries as excluded. An app named by both kinds of entry ends up
                                // in both lists.
                                if (watchlistEntry.enabled)
                                    includedPasNames.add(str);
                                else
                                    excludedPasNames.add(str);
                            }
                        }
                    }
                    appList = new ArrayList<>();

                    PackageManager pm = searchActivity.getApplicationContext().getPackageManager();
                    List<PackageInfo> installedPackages;

                    // API 33 and later use the flags-object overload supplied by
                    // BackDispatcherCompat, while older releases use the int-flag overload with
                    // GET_META_DATA.
                    if (Build.VERSION.SDK_INT >= 33)
                        installedPackages = pm.getInstalledPackages(BackDispatcherCompat.getPackageInfoFlags());
                    else
                        installedPackages = pm.getInstalledPackages(PackageManager.GET_META_DATA);
                    // A null package list is treated like an empty one, so the result is an empty
                    // list rather than a failure.
                    if (installedPackages != null)
                        for (PackageInfo packageInfo : installedPackages)
                        {
                            // Each package has its own try, so one package that throws is logged
                            // and skipped while the rest are still listed.
                            try
                            {
                            // The app's own package is never offered in its own list.
                            if (ObjectsUtil.equal(packageInfo.packageName, searchActivity.getPackageName()))
                                continue;

                            // only apps with a launcher or TV launcher entry are listed
                            boolean shouldBeShown = pm.getLaunchIntentForPackage(packageInfo.packageName) != null;

                            // A package is shown if either a normal launcher intent or a leanback
                            // launcher intent exists for it.
                            shouldBeShown = pm.getLeanbackLaunchIntentForPackage(packageInfo.packageName) != null || shouldBeShown;
                            if (!shouldBeShown)
                                continue;

                            NotificationContent appListData = new NotificationContent();
                            // text keeps the package name for the matching below. title is
                            // replaced by the readable label when applicationInfo is present, and
                            // stays the package name otherwise.
                            appListData.title = appListData.text = packageInfo.packageName; //<-default

                            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                            if (applicationInfo != null)
                            {
                                String label = pm.getApplicationLabel(applicationInfo).toString();
                                appListData.title = label;

                                appListData.icon = pm.getApplicationIcon(applicationInfo);
                            }
                            boolean includedByPas = includedPasNames.contains(packageInfo.packageName);
                            boolean excludedByPas = excludedPasNames.contains(packageInfo.packageName);
                            // ongoing is true when the package is in the saved selection or in an
                            // enabled watchlist entry. For example, "a.b" present only in
                            // settings.applications gives ongoing true and onlyAlertOnce false.
                            appListData.ongoing = ((ArrayList<String>) settings.applications).contains(appListData.text) || includedByPas;
                            // onlyAlertOnce is true whenever a watchlist entry, enabled or
                            // disabled, names the package. A disabled entry therefore gives
                            // ongoing false (unless the app is also selected) and onlyAlertOnce
                            // true.
                            appListData.onlyAlertOnce = includedByPas || excludedByPas;
                            appList.add(appListData);
                            }
                            catch (Exception e)
                            {
                                log.errorWithException("failed adding package information to list", e);
                            }
                        }

                    log.debug("have " + appList.size() + " apps");
                    // Sorting happens once, after all packages are added, using ListComparator
                    // mode 1.
                    Collections.sort(appList, new ListComparator(1));
                } catch (Exception e) {
                    log.errorWithException("failed creating all applications list", e);
                    // Any failure outside the per-package try discards the whole list, and null is
                    // passed on to AppListTask.
                    appList = null;
                }

                // The task is posted on both success and failure, so the screen always receives a
                // result, which may be null.
                searchActivity.runOnUiThread(new AppListTask(searchActivity, 0, appList));
                return;
            }
            // Kinds other than 0 ignore application settings.
            default:
                return;
        }
    }

    private void ignoreLoggerInSearcher(CallbackLogger callbackLogger) {
    }

    private void ignoreLoggerInMainUi(CallbackLogger callbackLogger) {
    }

    private void ignoreLoggerMessageInSearcher(CallbackLogger callbackLogger, String str) {
    }

    private void ignoreLoggerMessageInMainUi(CallbackLogger callbackLogger, String str) {
    }

    private void ignoreLoggerProgressInSearcher(CallbackLogger callbackLogger, int i, int i2) {
    }

    private void ignoreLoggerProgressInMainUi(CallbackLogger callbackLogger, int i, int i2) {
    }

    private void ignoreTextReceivedInSearcher(String str) {
    }

    private void ignoreTextReceivedInMainUi(String str) {
    }

    private void ignoreStringsChangedInSearcher(ArrayList arrayList) {
    }

    private void ignoreStringsChangedInMainUi(ArrayList arrayList) {
    }

    private void ignoreFlagsReceivedInSearcher(FlagHolder flags) {
    }

    private void ignoreFlagsReceivedInMainUi(FlagHolder flags) {
    }

    private void ignoreSettingsJsonInSearcher(JSONObject jSONObject) {
    }

    private void ignoreAccountingDataInSearcher(AccountingData accountingData) {
    }

    private void ignoreSettingsJsonInMainUi(JSONObject jSONObject) {
    }

    private void ignoreAccountingDataInMainUi(AccountingData accountingData) {
    }

    private void ignoreNetworkSettingsReceivedInSearcher(NetworkSettings settings) {
    }

    private void ignoreUsageDataInSearcher(String adapter, int adapterType, UsageData usage) {
    }

    private void ignoreNetworkSettingsReceivedInMainUi(NetworkSettings settings) {
    }

    private void ignoreUsageDataInMainUi(String adapter, int adapterType, UsageData usage) {
    }

    private void ignoreNetworkSettingsChangedInSearcher(NetworkSettings settings) {
    }

    private void ignoreStringsReceivedInSearcher(ArrayList arrayList) {
    }

    private void ignoreNetworkSettingsChangedInMainUi(NetworkSettings settings) {
    }

    private void ignoreStringsReceivedInMainUi(ArrayList arrayList) {
    }

    private void ignoreFlagsChangedInSearcher(FlagHolder flags) {
    }

    private void ignoreWatchlistInSearcher(ArrayList arrayList) {
    }

    private void ignoreFlagsChangedInMainUi(FlagHolder flags) {
    }

    private void ignoreWatchlistInMainUi(ArrayList arrayList) {
    }

    private void ignoreLinesInSearcher(ArrayList arrayList) {
    }

    private void ignoreStartedInSearcher() {
    }

    private void ignoreLinesInMainUi(ArrayList arrayList) {
    }

    private void ignoreStartedInMainUi() {
    }

    private void ignoreNetworkSettingsUpdatedInSearcher(NetworkSettings settings) {
    }

    private void ignoreServerInfoInSearcher(ServerInfo serverInfo) {
    }

    private void ignoreNetworkSettingsUpdatedInMainUi(NetworkSettings settings) {
    }

    private void ignoreServerInfoInMainUi(ServerInfo serverInfo) {
    }

    private void ignoreStreamingStatsInSearcher(StreamingStats stats) {
    }

    private void ignoreNetworkSettingsLoadedInSearcher(NetworkSettings settings) {
    }

    private void ignoreStreamingStatsInMainUi(StreamingStats stats) {
    }

    private void ignoreNamesInSearcher(ArrayList arrayList) {
    }

    private void ignoreStoppedInSearcher() {
    }

    private void ignoreNetworkSettingsLoadedInMainUi(NetworkSettings settings) {
    }

    private void ignoreStoppedInMainUi() {
    }

    private void ignoreNamesInMainUi(ArrayList arrayList) {
    }

    private void ignoreCanDisconnectInSearcher(boolean canDisconnect) {
    }

    private void ignoreEntriesInSearcher(ArrayList arrayList) {
    }

    private void ignoreCanDisconnectInMainUi(boolean canDisconnect) {
    }

    private void ignoreEntriesInMainUi(ArrayList arrayList) {
    }

    private void ignoreNetworkSettingsAppliedInSearcher(NetworkSettings settings) {
    }

    private void ignoreNetworkSettingsAppliedInMainUi(NetworkSettings settings) {
    }

    private void ignoreDscpSettingsInSearcher(DscpSettings dscpSettings) {
    }

    private void ignoreDscpSettingsInMainUi(DscpSettings dscpSettings) {
    }

    private void ignoreNetworkSettingsSavedInSearcher(NetworkSettings settings) {
    }

    private void ignoreNetworkSettingsSavedInMainUi(NetworkSettings settings) {
    }

    private void ignoreNamedListInSearcher(String str, ArrayList arrayList) {
    }

    private void ignoreNamedListInMainUi(String str, ArrayList arrayList) {
    }

    private void ignoreNetworkSettingsResetInSearcher(NetworkSettings settings) {
    }

    private void ignoreNetworkSettingsResetInMainUi(NetworkSettings settings) {
    }

    private void ignoreTextChangedInSearcher(String str) {
    }

    private void ignoreTextChangedInMainUi(String str) {
    }

    private void ignoreApplicationsInMainUi(LocalProxySettings localProxySettings) {
    }

    private void ignorePasTextInSearcher(JSONObject jSONObject) {
    }

    private void ignoreConnectivityProgressInSearcher(String str, int i, String str2) {
    }

    private void ignoreConnectivityProgressInMainUi(String str, int i, String str2) {
    }

    private void ignoreNetworkSettingsRequestedInSearcher(NetworkSettings settings) {
    }

    private void ignoreNetworkSettingsRequestedInMainUi(NetworkSettings settings) {
    }

    private void ignoreFinishedInSearcher() {
    }

    private void ignoreFinishedInMainUi() {
    }

    private void ignoreRefreshInSearcher() {
    }

    /**
     * This switch has no cases, so the notification has no effect for either kind. The same holds
     * for every other callback below that has an empty switch.
     */
    @Override
    public final void onNetworkSettingsReceived(NetworkSettings settings) {
        switch (this.kind) {

        }
    }

    @Override
    public final void onCanDisconnectChanged(boolean canDisconnect) {
        switch (this.kind) {

        }
    }

    @Override
    public final void onStringsChanged(ArrayList arrayList) {
        switch (this.kind) {

        }
    }

    @Override
    public final void onNetworkSettingsChanged(NetworkSettings settings) {
        switch (this.kind) {

        }
    }

    @Override
    public final void onStringsReceived(ArrayList arrayList) {
        switch (this.kind) {

        }
    }

    @Override
    public final void onSettingsJson(JSONObject jSONObject) {
        switch (this.kind) {

        }
    }

    /**
     * Both branches only call getClass, so the sole effect is a NullPointerException when str is
     * null.
     */
    @Override
    public final void checkString(String str) {
        switch (this.kind) {
            case 0:
                str.getClass();
                break;
            default:
                str.getClass();
                break;
        }
    }

    @Override
    public final void onNetworkSettingsUpdated(NetworkSettings settings) {
        switch (this.kind) {

        }
    }

    @Override
    public final void onFinished() {
        switch (this.kind) {

        }
    }

    @Override
    public final void onNetworkSettingsLoaded(NetworkSettings settings) {
        switch (this.kind) {

        }
    }

    @Override
    public final void onNetworkSettingsApplied(NetworkSettings settings) {
        switch (this.kind) {

        }
    }

    @Override
    public final void onAccountingData(AccountingData accountingData) {
        switch (this.kind) {

        }
    }

    @Override
    public final void onLoggerMessage(CallbackLogger callbackLogger, String str) {
        switch (this.kind) {

        }
    }

    @Override
    public final void onWatchlist(ArrayList arrayList) {
        switch (this.kind) {

        }
    }

    @Override
    public final void onLines(ArrayList arrayList) {
        switch (this.kind) {

        }
    }

    @Override
    public final void onLogger(CallbackLogger callbackLogger) {
        switch (this.kind) {

        }
    }

    @Override
    public final void checkResult(int jniResult) {
        switch (this.kind) {
            case 0:
                if (jniResult == 0) {
                    throw null;
                }
                break;
            default:
                if (jniResult == 0) {
                    throw null;
                }
                break;
        }
    }

    @Override
    public final void onServerInfo(ServerInfo serverInfo) {
        switch (this.kind) {

        }
    }

    @Override
    public final void onNetworkSettingsSaved(NetworkSettings settings) {
        switch (this.kind) {

        }
    }

    @Override
    public final void onNetworkSettingsReset(NetworkSettings settings) {
        switch (this.kind) {

        }
    }

    @Override
    public final void onStarted() {
        switch (this.kind) {

        }
    }

    @Override
    public final void onStopped() {
        switch (this.kind) {

        }
    }

    @Override
    public final void onStreamingStats(StreamingStats stats) {
        switch (this.kind) {

        }
    }

    @Override
    public final void onFlagsReceived(FlagHolder flags) {
        switch (this.kind) {

        }
    }

    @Override
    public final void onNetworkSettingsRequested(NetworkSettings settings) {
        switch (this.kind) {

        }
    }

    @Override
    public final void onNames(ArrayList arrayList) {
        switch (this.kind) {

        }
    }

    @Override
    public final void onUsageData(String adapter, int adapterType, UsageData usage) {
        switch (this.kind) {

        }
    }

    @Override
    public final void onDscpSettings(DscpSettings dscpSettings) {
        switch (this.kind) {

        }
    }

    @Override
    public final void onFlagsChanged(FlagHolder flags) {
        switch (this.kind) {

        }
    }

    @Override
    public final void onNamedList(String str, ArrayList arrayList) {
        switch (this.kind) {

        }
    }

    /**
     * Kind 0 ignores this callback. For other kinds, a null object, a missing "alreadySeenPasText"
     * key or a false value changes nothing. Only a true value is stored in EngineRegistry under
     * the same key, and then MainUiTask 2 is posted to the main activity's UI thread.
     */
    @Override
    public final void onAlreadySeenPasText(JSONObject settings) {
        switch (this.kind) {
            case 0:
                break;
            default:
                if (settings == null) return;
                if (!settings.optBoolean("alreadySeenPasText", false)) return;
                EngineRegistry.putValue(Boolean.TRUE, "alreadySeenPasText");
                ZalderaUI ui = (ZalderaUI)this.activity;
                ui.runOnUiThread(new MainUiTask(ui, 2));

        }
    }

    @Override
    public final void onLoggerProgress(CallbackLogger callbackLogger, int i, int i2) {
        switch (this.kind) {

        }
    }

    /**
     * Only non-zero kinds react: they post MainUiTask 1 to the main activity's UI thread.
     */
    @Override
    public final void refreshUi() {
        switch (this.kind) {
            case 0:
                break;
            default:
                ZalderaUI ui = (ZalderaUI)this.activity;
                ui.runOnUiThread(new MainUiTask(ui, 1));

        }
    }

    @Override
    public final void onTextReceived(String str) {
        switch (this.kind) {

        }
    }

    @Override
    public final void onTextChanged(String str) {
        switch (this.kind) {

        }
    }

    @Override
    public final void testGlobalConnectivityProgress(String ipInfoAfterServerConnected, int ip_, String str4) {
        switch (this.kind) {

        }
    }

    /**
     * As in checkString, the only effect is a NullPointerException when the array is null.
     */
    @Override
    public final void checkArray(JSONArray jSONArray) {
        switch (this.kind) {
            case 0:
                jSONArray.getClass();
                break;
            default:
                jSONArray.getClass();
                break;
        }
    }

    @Override
    public final void onEntries(ArrayList arrayList) {
        switch (this.kind) {

        }
    }
}
