/*
 * Fields are set directly, then build checks that the product list is non-null and non-empty,
 * which lets launchBillingFlow read entry 0 unchecked; the other fields may stay null.
 */
package unnamed;

import java.util.ArrayList;

/** Builds BillingFlowParams; at least one product is required. */
public final class BillingFlowParamsBuilder {
    public SubscriptionParams subscriptionParams;
    public ArrayList productDetailsParamsList;
    public String obfuscatedAccountId;
    public String obfuscatedProfileId;

    public final BillingFlowParams build() {
        if (this.productDetailsParamsList == null || this.productDetailsParamsList.isEmpty()) {
            throw new IllegalArgumentException("Details of the products must be provided.");
        }
        return new BillingFlowParams(this.productDetailsParamsList, this.subscriptionParams, this.obfuscatedAccountId, this.obfuscatedProfileId);
    }
}
