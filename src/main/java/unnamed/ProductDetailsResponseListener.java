/*
 * A single-method callback for the outcome of one product details query.
 */
package unnamed;

/** Listener of a product details query: gets the result and the holder of the items found. */
public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult result, ResultCallback items);
}
