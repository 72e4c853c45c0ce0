/*
 * Copies the product and offer token out of the settings holder; the cast throws
 * ClassCastException if productDetails holds another type.
 */
package unnamed;

/** The product (and its offer token) a purchase flow buys, from a kind-5 DscpSettings. */
public final class ProductDetailsParams {
    public final ProductDetails productDetails;
    public final String offerToken;

    public ProductDetailsParams(DscpSettings settings) {
        this.productDetails = (ProductDetails) settings.productDetails;
        this.offerToken = settings.offerToken;
    }
}
