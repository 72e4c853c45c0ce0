/*
 * Delivers a loaded app list to the picker's adapter on the UI thread.
 */
package unnamed;

import com.zaldera.speedifyandroid.ApplicationSearcher;

import java.util.ArrayList;

/**
 * Runs on the app picker's UI thread. Kind 0: shows the loaded application list (null shows
 * none).
 */
public final class AppListTask implements Runnable {
    public final ApplicationSearcher searcher;
    public final int kind;
    public final ArrayList<NotificationContent> apps;

    public AppListTask(ApplicationSearcher searcher, int kind, ArrayList<NotificationContent> apps) {
        this.searcher = searcher;
        this.kind = kind;
        this.apps = apps;
    }

    @Override
    public final void run() {
        AppListAdapter adapter = searcher.appAdapter;
        // Nothing happens when the picker has no adapter yet, so the list is dropped rather than
        // kept for later.
        if (adapter != null) {
            adapter.setApps(apps);
        }
    }
}
