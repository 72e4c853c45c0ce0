/*
 * Callable meant to run off the main thread, since showInAppMessages is a blocking IPC. It reads
 * the client's binder when called, so a disconnected client makes it do nothing. Otherwise it puts
 * callback into extras, asks the service, and starts any returned launch intent over activity.
 * Every failure is logged and swallowed, and it always returns null.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.concurrent.Callable;

/**
 * Asks the store for the in-app messages of the extras' categories and shows the one it returns
 * over activity; callback gets the outcome.
 */
public final class BillingServiceRunnable implements Callable {
    public final BillingClientImpl client;
    public final Bundle extras;
    public final Activity activity;
    public final BillingCallback callback;

    public BillingServiceRunnable(BillingClientImpl client, Bundle extras, Activity activity, BillingCallback callback) {
        this.client = client;
        this.extras = extras;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final Object call() {
        try {
            IInAppBillingService service = this.client.service;
            if (service == null) {
                return null;
            }
            // extras is changed in place, so reusing the same bundle carries this receiver along.
            this.extras.putParcelable("KEY_IN_APP_MESSAGE_RESULT_RECEIVER", this.callback);
            Bundle response = service.showInAppMessages(BillingClientImpl.API_VERSION, this.client.context.getPackageName(), this.extras);
            PendingIntent launchIntent = response == null ? null : response.getParcelable("KEY_LAUNCH_INTENT");
            if (launchIntent != null) {
                this.activity.startIntentSender(launchIntent.getIntentSender(), null, 0, 0, 0);
            }
        } catch (Exception e) {
            BillingLog.warn(BillingClientImpl.TAG, "Exception caught while showing in-app message.", e);
        }
        return null;
    }
}
