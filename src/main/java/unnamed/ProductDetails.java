/*
 * Parses the store's product JSON once at construction. It keeps the raw text, the parsed object,
 * and the id and type read with optString, so missing fields become empty strings. getOfferDetails
 * prefers subscription offers and falls back to the one-time offer.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A product as the store describes it (its details JSON): id, type, price, and offer. */
public final class ProductDetails {
    public final String json;
    public final JSONObject jsonObject;
    public final String productId;
    public final String productType;

    public ProductDetails(String json) throws JSONException {
        this.json = json;
        // Malformed JSON throws JSONException here, so no half-built product object exists.
        this.jsonObject = new JSONObject(json);
        this.productId = this.jsonObject.optString("productId");
        this.productType = this.jsonObject.optString("type");
    }

    /** The offer bought: a subscription's first offer, or the one-time purchase offer; null if none. */
    public final OfferDetails getOfferDetails() {
        JSONArray offers = this.jsonObject.optJSONArray("subscriptionOfferDetails");
        if (offers != null && offers.length() > 0) {
            JSONObject offer = offers.optJSONObject(0);
            JSONArray phases = offer.optJSONArray("pricingPhases");
            // Only the first pricing phase's formattedPrice is used; with no phases, the price is
            // null.
            String price = phases != null && phases.length() > 0 ? phases.optJSONObject(0).optString("formattedPrice") : null;
            return new OfferDetails(offer.optString("offerIdToken"), price);
        }
        JSONObject oneTime = this.jsonObject.optJSONObject("oneTimePurchaseOfferDetails");
        if (oneTime != null) {
            // Unlike the subscription case, a missing offer token here gives null rather than an
            // empty string.
            return new OfferDetails(oneTime.optString("offerIdToken", null), oneTime.optString("formattedPrice"));
        }
        return null;
    }

    public static final class OfferDetails {
        public final String offerToken;
        public final String formattedPrice;

        public OfferDetails(String offerToken, String formattedPrice) {
            this.offerToken = offerToken;
            this.formattedPrice = formattedPrice;
        }
    }
}
