/*
 * Filters the app picker's rows by a search text: performFiltering builds the matching list from
 * the adapter's full list, and publishResults makes it the adapter's shown list and refreshes the
 * rows. Android's Filter runs the first on a worker thread and the second on the UI thread.
 */
package unnamed;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Narrows the app picker to the apps whose name contains the search text (any case). */
public final class AppFilter extends Filter {
    public final AppListAdapter adapter;

    public AppFilter(AppListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected final FilterResults performFiltering(CharSequence query) {
        List<NotificationContent> all = this.adapter.apps;
        List<NotificationContent> matching = new ArrayList<>();
        // Query and titles are lowercased in the same default locale; a null query counts as
        // empty.
        String text = query == null ? "" : query.toString().toLowerCase(Locale.getDefault());
        for (NotificationContent app : all) {
            // An empty query keeps every app, even untitled ones; otherwise apps without a title
            // never match. E.g. "map" matches "Street Maps".
            if (text.isEmpty() || (app.title != null && app.title.toLowerCase(Locale.getDefault()).contains(text))) {
                matching.add(app);
            }
        }
        FilterResults results = new FilterResults();
        results.values = matching;
        results.count = matching.size();
        return results;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected final void publishResults(CharSequence query, FilterResults results) {
        // Only shown is replaced; apps keeps the full list, so the next query filters all apps
        // again.
        this.adapter.shown = (List<NotificationContent>) results.values;
        this.adapter.notifyDataSetChanged();
    }
}
