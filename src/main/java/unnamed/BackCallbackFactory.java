/*
 * Singleton factory that null-checks four callbacks and wraps them in a BackCallbackImpl,
 * returning it as a platform OnBackInvokedCallback.
 */
package unnamed;

import android.window.OnBackInvokedCallback;

public final class BackCallbackFactory {
    public static final BackCallbackFactory INSTANCE = new BackCallbackFactory();

    public final OnBackInvokedCallback createCallback(bl startedCallback, bl progressCallback, BackCallbackCancel cancelledCallback, BackCallbackCancel invokedCallback) {
        // Each getClass() call throws NullPointerException for a null callback, so no wrapper is
        // built from a partial set.
        startedCallback.getClass();
        progressCallback.getClass();
        cancelledCallback.getClass();
        invokedCallback.getClass();
        return new BackCallbackImpl(startedCallback, progressCallback, cancelledCallback, invokedCallback);
    }
}
