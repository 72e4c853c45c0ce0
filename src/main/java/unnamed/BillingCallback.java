/*
 * Takes a store screen's result in one of two modes. The billing constructor forwards the result
 * code to the billing manager; the completion constructor, which leaves client and manager null,
 * ignores the code and data and completes the task with null.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * The receiver a store screen answers through: an in-app message's outcome for the billing
 * manager, or the end of the review dialog for the review flow's task.
 */
public final class BillingCallback extends ResultReceiver {
    public final BillingClientImpl client;
    public final BillingManager manager;
    public final TaskCompletionSource completion;

    public BillingCallback(BillingClientImpl client, Handler handler, BillingManager manager) {
        // The handler decides which thread onReceiveResult runs on.
        super(handler);
        this.client = client;
        this.manager = manager;
        this.completion = null;
    }

    public BillingCallback(Handler handler, TaskCompletionSource completion) {
        super(handler);
        this.client = null;
        this.manager = null;
        this.completion = completion;
    }

    @Override
    protected final void onReceiveResult(int resultCode, Bundle resultData) {
        // The completion mode is tested first, so the null manager is never reached there.
        if (this.completion != null) {
            this.completion.trySetResult(null);
            return;
        }
        // resultData is not read; only the code goes to the manager.
        this.manager.onInAppMessageResponse(resultCode);
    }
}
