// Stands in for the Play Store's billing service, which this machine lacks. It ANSWERS UNPAID: it lists the
// products it is asked about with their details, owns nothing, and completes no purchase (the buy screen
// answers USER_CANCELED, as for a user who does not pay) unless a test's own call to setPurchase makes it.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowPackageManager;

public final class PlayStore extends IInAppBillingService.Stub {
    static final String ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    static final String PACKAGE = "com.android.vending";
    static final int OK = 0;
    static final int USER_CANCELED = 1;

    /** The purchase JSON a test set; null: the user does not pay. */
    private volatile String purchase;

    /** Makes the store's billing service bindable in this Robolectric process and returns it. */
    public static PlayStore install(Application app) {
        PlayStore store = new PlayStore();
        ComponentName service = new ComponentName(PACKAGE, PACKAGE + ".billing.InAppBillingService");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service, new IntentFilter(ACTION));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(ACTION).setPackage(PACKAGE), service, store);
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
