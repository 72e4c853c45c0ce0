/*
 * Immutable holder read by BillingClientImpl.launchBillingFlow. The first list entry supplies
 * product id, type and offer token, and each of the two ids goes into the buy extras only when not
 * null. The list is stored as given, so later changes to it show here.
 */
package unnamed;

import java.util.ArrayList;

/** What a purchase flow buys and for whom (hashed account and profile ids). */
public final class BillingFlowParams {
    public final ArrayList productDetailsParamsList;
    public final SubscriptionParams subscriptionParams;
    public final String obfuscatedAccountId;
    public final String obfuscatedProfileId;

    public BillingFlowParams(ArrayList productDetailsParamsList, SubscriptionParams subscriptionParams, String obfuscatedAccountId, String obfuscatedProfileId) {
        this.productDetailsParamsList = productDetailsParamsList;
        this.subscriptionParams = subscriptionParams;
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId;
    }
}
