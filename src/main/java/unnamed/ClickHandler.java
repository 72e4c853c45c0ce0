/*
 * A click listener that closes the application searcher. kind is stored but never consulted, so
 * both kinds behave the same.
 */
package unnamed;

import android.view.View;

import com.zaldera.speedifyandroid.ApplicationSearcher;

/** The app picker's back text (kind 0) and back arrow (kind 1): both close the picker. */
public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final ApplicationSearcher searcher;

    public ClickHandler(int kind, ApplicationSearcher searcher) {
        this.kind = kind;
        this.searcher = searcher;
    }

    @Override
    public final void onClick(View view) {
        this.searcher.finish();
    }
}
