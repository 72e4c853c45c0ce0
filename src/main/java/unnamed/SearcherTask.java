/*
 * Every kind takes the default branch, so the value of kind does not change what run does. run
 * looks up the description view and returns when the layout has none, which avoids a
 * NullPointerException. Otherwise it picks the allowlist text when mode is 1, and the denylist
 * text for any other mode, including 0.
 */
package unnamed;

import android.widget.TextView;

import com.zaldera.speedifyandroid.ApplicationSearcher;
import com.zaldera.speedifyandroid.R;

/**
 * Runs on the app picker's UI thread. Kind 0: shows the description of the picker's mode (1
 * allowlist, else denylist) once the proxy settings have set it.
 */
public final class SearcherTask implements Runnable {
    public final int kind;
    public final ApplicationSearcher searcher;

    public SearcherTask(int kind, ApplicationSearcher searcher) {
        this.kind = kind;
        this.searcher = searcher;
    }

    @Override
    public final void run() {
        switch (kind) {
            default: {
                TextView description = searcher.findViewById(R.id.appsearch_description);
                if (description == null) {
                    return;
                }
                if (searcher.mode == 1) {
                    description.setText(searcher.getString(R.string.appsearch_description));
                } else {
                    description.setText(searcher.getString(R.string.appsearch_description_denylist));
                }
            }
        }
    }
}
