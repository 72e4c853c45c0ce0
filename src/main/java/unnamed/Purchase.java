/*
 * Wraps a purchase record given as a JSON string plus its signature, parsing the JSON once in the
 * constructor; malformed JSON throws JSONException there.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class Purchase {
    public final String originalJson;
    public final String signature;
    public final JSONObject jsonObject;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.jsonObject = new JSONObject(originalJson);
    }

    public final String getOrderId() {
        // optString gives an empty string for a missing key, so both missing and empty order IDs
        // return null.
        String orderId = this.jsonObject.optString("orderId");
        if (TextUtils.isEmpty(orderId)) {
            return null;
        }
        return orderId;
    }

    @Override
    public final String toString() {
        return "Purchase. Json: " + this.originalJson;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Purchase)) {
            return false;
        }
        Purchase purchase = (Purchase) obj;
        // Equality needs both the JSON and the signature to match, while hashCode uses only the
        // JSON, which equal purchases always share.
        return TextUtils.equals(this.originalJson, purchase.originalJson) && TextUtils.equals(this.signature, purchase.signature);
    }

    @Override
    public final int hashCode() {
        return this.originalJson.hashCode();
    }
}
