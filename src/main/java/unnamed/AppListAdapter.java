/*
 * Backs the app picker's RecyclerView. setApps loads all apps and resets the view to the full
 * list, AppFilter narrows shown, and each bound row writes its check state back into its
 * NotificationContent and into selectedPackages.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldera.speedifyandroid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The app picker's list: one row per installed app (icon, name, check box). Ticking a row adds its
 * package to selectedPackages, unticking removes it; either marks the list changed. Rows the
 * domain watchlist decides cannot be toggled.
 */
public final class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.Row> {
    /**
     * Package names, taken from each app's text field, kept without duplicates.
     */
    public ArrayList<String> selectedPackages = new ArrayList<>();
    /**
     * Set on any toggle, even one later undone, so callers cannot treat it as a real difference.
     */
    public boolean hasChanges;
    /**
     * The full list; shown is the filtered view of it that the rows display.
     */
    public List<NotificationContent> apps = new ArrayList<>();
    public List<NotificationContent> shown = new ArrayList<>();

    /** Replaces the rows (all apps; null shows none). */
    public final void setApps(List<NotificationContent> apps) {
        this.apps = apps != null ? apps : new ArrayList<>();
        // Showing the full list drops any filter in effect.
        this.shown = this.apps;
        notifyDataSetChanged();
    }

    @Override
    public final Row onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Row(LayoutInflater.from(parent.getContext()).inflate(R.layout.application_searcher_item, parent, false));
    }

    @Override
    public final void onBindViewHolder(Row row, int position) {
        final NotificationContent app = this.shown.get(position);
        row.title.setText(app.title);
        row.icon.setImageDrawable(app.icon);
        // Detached before setChecked, so a recycled row's old listener does not fire and mark a
        // different app.
        row.check.setOnCheckedChangeListener(null);
        // ongoing holds the check state, which lets it survive scrolling and filtering.
        row.check.setChecked(app.ongoing);
        // Rows with onlyAlertOnce set are locked.
        row.check.setEnabled(!app.onlyAlertOnce);
        row.check.setOnCheckedChangeListener((button, checked) -> {
            app.ongoing = checked;
            if (checked) {
                // The contains check keeps a package listed once when a row is ticked again.
                if (!selectedPackages.contains(app.text)) {
                    selectedPackages.add(app.text);
                }
            } else {
                selectedPackages.remove(app.text);
            }
            hasChanges = true;
        });
    }

    @Override
    public final int getItemCount() {
        return this.shown.size();
    }

    /**
     * Holds the icon, title and check box of one inflated row.
     */
    public static final class Row extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView title;
        public final CheckBox check;

        public Row(View view) {
            super(view);
            this.icon = view.findViewById(R.id.appsearch_item_icon);
            this.title = view.findViewById(R.id.appsearch_item_title);
            this.check = view.findViewById(R.id.appsearch_item_check);
        }
    }
}
