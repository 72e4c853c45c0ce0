/*
 * Holds at most one binding to the review service. bind reuses the service when it is already
 * held. Otherwise it starts a binding whose onServiceConnected stores the interface and posts
 * onBound to a background HandlerThread, which getHandler creates on first use. unbind drops both
 * the binding and the service, so the next bind connects again. The application context is kept,
 * so the binding does not depend on a caller Activity's lifetime.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.google.android.play.core.inappreview.protocol.IInAppReviewService;

/** Binds the store's review service; its calls run on the connection's own thread. */
public final class ReviewServiceConnection {
    public final Context context;
    public final Intent intent;
    public Handler handler;
    public IInAppReviewService service;
    public ServiceConnection binding;

    public ReviewServiceConnection(Context context, Intent intent) {
        this.context = context.getApplicationContext();
        this.intent = intent;
    }

    /**
     * synchronized so that two first calls cannot each start a thread; once created, the handler
     * is returned on every later call.
     */
    public final synchronized Handler getHandler() {
        if (this.handler == null) {
            HandlerThread thread = new HandlerThread("ReviewService", android.os.Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            this.handler = new Handler(thread.getLooper());
        }
        return this.handler;
    }

    /** Runs onBound on the connection's thread once the service is bound; onFailure if it cannot be. */
    public final void bind(final Runnable onBound, Runnable onFailure) {
        // Already connected: onBound runs at once on the caller's thread rather than on the
        // handler thread.
        if (this.service != null) {
            onBound.run();
            return;
        }
        this.binding = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppReviewService.Stub.asInterface(binder);
                getHandler().post(onBound);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only service is cleared on disconnect; binding stays set, so unbind still
                // releases it.
                service = null;
            }
        };
        // A false return means the service could not be bound; binding is cleared so that a later
        // unbind does not call unbindService for it.
        if (!this.context.bindService(this.intent, this.binding, Context.BIND_AUTO_CREATE)) {
            this.binding = null;
            onFailure.run();
        }
    }

    public final void unbind() {
        if (this.binding != null) {
            this.context.unbindService(this.binding);
            this.binding = null;
            this.service = null;
        }
    }
}
