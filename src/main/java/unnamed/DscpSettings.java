/*
 * A multi-purpose class in which kind decides which fields matter. The first constructor fills
 * only kind and flag. The second builds the product-details listener around a BillingManager and
 * the requested JSON product list. For that listener, onProductDetailsResponse records every
 * returned product in the manager's pendingPurchases by id. It then writes a price into each
 * requested entry that has a match and sends the whole array to the UI.
 */
package unnamed;

import java.util.List;

import org.json.JSONArray;

/**
 * One class in several roles, chosen by kind: 21, the engine's DSCP settings (queues and
 * monitoring tags); 15, a product id (first) and type (second); 16, a pair of route halves
 * (first, second); 5, the product details and offer token of a purchase; 19, the listener of a
 * product-details query, holding its billing manager and the products asked for.
 */
public final class DscpSettings {
    public final int kind;
    public final boolean flag;

    public Object first;
    public Object second;

    // DSCP settings (21)
    public List<NetworkSettings> queues;
    public List<Integer> monitoringTags;

    // purchase parameters (5)
    public Object productDetails;
    public String offerToken;

    // product-details listener (19)
    public final BillingManager manager;
    public final JSONArray products;

    public DscpSettings(int kind, boolean flag) {
        this.kind = kind;
        this.flag = flag;
        this.manager = null;
        this.products = null;
    }

    public DscpSettings(BillingManager manager, int kind, JSONArray products) {
        this.kind = kind;
        this.flag = false;
        this.manager = manager;
        this.products = products;
    }

    /**
     * Kind 19: the answer to a product-details query. Each product found is kept by id for
     * purchases, and the page gets populateProducts with the products it asked for, each found one
     * with its "price"; an error answer leaves the list as asked.
     */
    public final void onProductDetailsResponse(BillingResult result, List details) {
        BillingManager manager = this.manager;
        BillingManager.LOG.debug("onProductDetailsResponse " + result.responseCode + " " + details.size());
        // Holds the manager's lock across the map updates, the price writes and the send. Other
        // code synchronized on the manager therefore never sees the map half updated.
        synchronized (manager) {
            for (Object item : details) {
                ProductDetails product = (ProductDetails) item;
                manager.pendingPurchases.put(product.productId, product);
            }
            try {
                for (int i = 0; i < this.products.length(); i++) {
                    org.json.JSONObject entry = this.products.getJSONObject(i);
                    // Looks in the whole map, not just this response, so a product stored by an
                    // earlier query also gets its price.
                    ProductDetails product = (ProductDetails) manager.pendingPurchases.get(entry.optString("id"));
                    if (product != null && product.getOfferDetails() != null) {
                        // Changes the JSONArray in place. An entry with no id, no match or no
                        // offer details is sent without a price.
                        entry.put("price", product.getOfferDetails().formattedPrice);
                    }
                }
                org.json.JSONObject response = new org.json.JSONObject();
                response.put("products", this.products);
                manager.sendToUi(MessageBuilder.build("populateProducts", response));
            } catch (Exception e) {
                // A failure here means no populateProducts message is sent, but any prices already
                // put stay in the array.
                BillingManager.LOG.errorWithException("failed to build populateProducts message", e);
            }
        }
    }
}
