/*
 * Filters the application list while the search text changes by running a new AppFilter over the
 * searcher's adapter for each change.
 */
package unnamed;

import android.widget.SearchView;

import com.zaldera.speedifyandroid.ApplicationSearcher;

public final class SearchQueryListener implements SearchView.OnQueryTextListener {
   public final ApplicationSearcher applicationSearcher;

   public SearchQueryListener(ApplicationSearcher applicationSearcher) {
      this.applicationSearcher = applicationSearcher;
   }

   @Override
   public final boolean onQueryTextChange(String query) {
      AppListAdapter adapter = this.applicationSearcher.appAdapter;
      // A null adapter throws NullPointerException before any filtering.
      adapter.getClass();
      (new AppFilter(adapter)).filter(query);
      // True marks the change as handled here.
      return true;
   }

   @Override
   public final boolean onQueryTextSubmit(String query) {
      // Returning false lets the SearchView perform its default submit action.
      return false;
   }
}
