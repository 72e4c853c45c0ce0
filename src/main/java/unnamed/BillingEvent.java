/*
 * Pairs a product-details result with its list so both travel as one value, as
 * BillingServiceConnector.dispatchEvent hands them on.
 */
package unnamed;

import java.util.List;

/** A product-details answer to hand to its listener: the result and the products. */
public final class BillingEvent {
    public final BillingResult result;
    public final List details;

    public BillingEvent(BillingResult result, List details) {
        this.result = result;
        this.details = details;
    }
}
