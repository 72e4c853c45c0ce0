/*
 * Handles the review service's reply. It logs, releases the binding so the service is not kept
 * bound after the answer arrives, and completes completion with a ReviewInfoData read from the
 * bundle.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.Bundle;

import com.google.android.play.core.inappreview.protocol.IInAppReviewService;

/** Gets the store's answer to a review request and completes the request's task with it. */
public final class ReviewInfoListener implements IInAppReviewService.Callback {
    public final ReviewServiceClient client;
    public final TaskCompletionSource source;
    public final TaskCompletionSource completion;

    public ReviewInfoListener(ReviewServiceClient client, TaskCompletionSource source, TaskCompletionSource completion) {
        this.client = client;
        this.source = source;
        this.completion = completion;
    }

    @Override
    public final void onGetLaunchReviewFlowInfo(Bundle bundle) {
        ReviewServiceClient.logger.info("onGetLaunchReviewFlowInfo", new Object[0]);
        // connection is null when the store has no review service (see the ReviewServiceClient
        // constructor); in that case there is nothing to unbind.
        if (this.client.connection != null) {
            this.client.connection.unbind();
        }
        // A missing confirmation_intent gives a null intent, and a missing is_review_no_op gives
        // false.
        PendingIntent intent = bundle.getParcelable("confirmation_intent");
        this.completion.trySetResult(new ReviewInfoData(intent, bundle.getBoolean("is_review_no_op")));
    }
}
