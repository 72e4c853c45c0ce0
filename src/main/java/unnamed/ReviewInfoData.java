/*
 * Immutable pair that ReviewInfoListener builds from the store's reply bundle, taking one value
 * from confirmation_intent and one from is_review_no_op.
 */
package unnamed;

import android.app.PendingIntent;

/** The result of an in-app review request: the intent that shows the review flow. */
public final class ReviewInfoData {
    public final PendingIntent confirmationIntent;
    /** True when there is nothing to show; the flow then completes at once. */
    public final boolean isNoOp;

    public ReviewInfoData(PendingIntent confirmationIntent, boolean isNoOp) {
        this.confirmationIntent = confirmationIntent;
        this.isNoOp = isNoOp;
    }
}
