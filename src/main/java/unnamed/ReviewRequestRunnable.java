/*
 * Runs the request in two stages. bind connects the service, or reuses one already held. The first
 * callback then calls requestInAppReview with the app's package name, an empty Bundle and the
 * listener that receives the answer. A failed bind fails source with status -1, and an exception
 * from the call fails it with -100. On success, completion is done by the listener, not here.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.common.api.Status;

/** Binds the review service and asks it for the review flow; a failure fails the task. */
public final class ReviewRequestRunnable implements Runnable {
    public final ReviewServiceConnection connection;
    public final TaskCompletionSource source;
    public final TaskCompletionSource completion;
    public final ReviewInfoListener listener;

    public ReviewRequestRunnable(ReviewServiceConnection connection, TaskCompletionSource source, TaskCompletionSource completion, ReviewInfoListener listener) {
        this.connection = connection;
        this.source = source;
        this.completion = completion;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // onBound runs on the connection's handler thread after a new binding connects, but
        // directly on this thread when a service is already held.
        this.connection.bind(() -> {
            try {
                this.connection.service.requestInAppReview(this.listener.client.packageName, new Bundle(), this.listener);
            } catch (Exception e) {
                ReviewServiceClient.logger.info("error requesting in-app review for %s", new Object[]{this.listener.client.packageName});
                this.source.setException(new ReviewApiException(new Status(-100, "Review Error(-100)")));
            }
        }, () -> this.source.setException(new ReviewApiException(new Status(-1, "Review Error(-1)"))));
    }
}
