/*
 * The application context is kept rather than the one passed in, so the loader holds no reference
 * to a shorter-lived context such as an activity.
 */
package unnamed;

import android.content.Context;

/**
 * The background emoji font loader: the context whose default emoji font provider is looked up
 * (RunnableTask kind 2 does the loading).
 */
public final class EmojiFontLoader {
    public final Context context;

    public EmojiFontLoader(Context context) {
        this.context = context.getApplicationContext();
    }
}
