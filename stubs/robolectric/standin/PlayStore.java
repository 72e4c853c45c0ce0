// Stands in for the Play Store's billing and in-app review services, which this machine lacks. It ANSWERS UNPAID: it
// lists the products it is asked about with their details, owns nothing, and completes no purchase (the buy screen
// answers USER_CANCELED, as for a user who does not pay) unless a test's own call to setPurchase makes it.
// A review request is answered with the store's own review screen (an activity of the store) to confirm.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.play.core.inappreview.protocol.IInAppReviewService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowPackageManager;

public final class PlayStore extends IInAppBillingService.Stub {
    static final String ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    static final String PACKAGE = "com.android.vending";
    static final String REVIEW_ACTION = "com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE";
    /** The store's own review screen, where the user rates the app. */
    public static final ComponentName REVIEW_SCREEN = new ComponentName(PACKAGE, PACKAGE + ".ReviewScreen");
    static final int OK = 0;
    static final int USER_CANCELED = 1;

    /** The purchase JSON a test set; null: the user does not pay. */
    private volatile String purchase;

    /** Makes the store's billing and review services bindable in this Robolectric process and returns it. */
    public static PlayStore install(Application app) {
        PlayStore store = new PlayStore();
        ComponentName service = new ComponentName(PACKAGE, PACKAGE + ".billing.InAppBillingService");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service, new IntentFilter(ACTION));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(ACTION).setPackage(PACKAGE), service, store);
        ComponentName review = new ComponentName(PACKAGE, PACKAGE + ".review.InAppReviewService");
        pm.addServiceIfNotPresent(review);
        pm.addIntentFilterForService(review, new IntentFilter(REVIEW_ACTION));
        pm.addActivityIfNotPresent(REVIEW_SCREEN);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(REVIEW_ACTION).setPackage(PACKAGE), review,
                new IInAppReviewService.Stub() {
                    /** Answers with the store's review screen for packageName, which the app starts to confirm. */
                    @Override
                    public void requestInAppReview(String packageName, Bundle extras, Callback callback) {
                        Intent screen = new Intent().setComponent(REVIEW_SCREEN).putExtra("package_name", packageName);
                        Bundle b = new Bundle();
                        b.putParcelable("confirmation_intent", PendingIntent.getActivity(app, 0, screen, PendingIntent.FLAG_IMMUTABLE));
                        b.putBoolean("is_review_no_op", false);
                        callback.onGetLaunchReviewFlowInfo(b);
                    }
                });
        return store;
    }

    /** A test's own call: the next buy completes with this purchase (the store's purchase JSON). */
    public void setPurchase(String purchaseJson) {
        this.purchase = purchaseJson;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            try {
                // Every requested id gets this same price and one offer, whatever its type,
                // whereas the store leaves out ids it does not sell.
                JSONObject phase = new JSONObject().put("formattedPrice", "$9.99").put("priceCurrencyCode", "USD");
                JSONObject offer = new JSONObject().put("offerIdToken", "offer-" + id)
                        .put("pricingPhases", new JSONArray().put(phase));
                details.add(new JSONObject().put("productId", id).put("type", type).put("title", id)
                        .put("subscriptionOfferDetails", new JSONArray().put(offer)).toString());
            } catch (Exception ignored) {
            }
        }
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", OK);
        b.putStringArrayList("DETAILS_LIST", details);
        return b;
    }

    /** Unpaid: USER_CANCELED. With a purchase a test set: OK, and the purchase reaches the app's result receiver. */
    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
        Bundle b = new Bundle();
        String bought = this.purchase;
        if (bought == null) {
            b.putInt("RESPONSE_CODE", USER_CANCELED);
            return b;
        }
        this.purchase = null;
        // No BUY_INTENT is put in the answer, unlike the store, whose buy screen the app would
        // launch; the purchase goes straight to the receiver instead.
        b.putInt("RESPONSE_CODE", OK);
        ResultReceiver receiver = extraParams.getParcelable("KEY_PURCHASES_RESULT_RECEIVER");
        Bundle result = new Bundle();
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(java.util.List.of(bought)));
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(java.util.List.of("")));
        if (receiver != null) {
            receiver.send(OK, result);
        }
        return b;
    }

    /** Owns nothing. */
    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // Always empty, unlike the store, which lists the items the user owns.
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", OK);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
        return b;
    }

    @Override
    public Bundle acknowledgePurchase(int apiVersion, String packageName, String purchaseToken, Bundle extraParams) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", OK);
        return b;
    }

    @Override
    public Bundle showInAppMessages(int apiVersion, String packageName, Bundle extraParams) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", OK);
        return b;
    }
}
