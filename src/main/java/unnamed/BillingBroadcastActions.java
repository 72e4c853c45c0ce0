/*
 * Interface constants are set in declaration order when the type loads. FLAG_NONE becomes zero
 * through computeFlagNone. actionsRegistered becomes true after registerActions passes three
 * action-string/ResponseCode pairs to ArrayMapFactory.create and discards its result.
 */
package unnamed;

public interface BillingBroadcastActions {
    int FLAG_NONE = computeFlagNone();

    static boolean registerActions() {
        ArrayMapFactory.create(3, new Object[]{
                "com.android.vending.billing.PURCHASES_UPDATED", ResponseCode.PURCHASES_UPDATED_ACTION,
                "com.android.vending.billing.LOCAL_BROADCAST_PURCHASES_UPDATED", ResponseCode.LOCAL_PURCHASES_UPDATED_ACTION,
                "com.android.vending.billing.ALTERNATIVE_BILLING", ResponseCode.ALTERNATIVE_BILLING_ACTION
        }, null);
        return true;
    }

    static int computeFlagNone() {
        return 0;
    }

    boolean actionsRegistered = registerActions();
}
