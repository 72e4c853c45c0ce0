/*
 * Receives one answer per purchase-type query of a restore. It works under the manager's monitor
 * and shares restoreAttempts and restoreInProgress with the other queries of that restore.
 */
package unnamed;

import java.util.List;

import org.json.JSONObject;

/**
 * Gets the owned purchases of one restore query. Each purchase is processed (forwarded even when
 * unchanged if the restore was the user's). When the last query of a restore is answered and no
 * purchase was processed, the page is told the restore failed.
 */
public final class PurchaseQueryListener {
    public BillingManager manager;
    public boolean fromUser;

    public final void onQueryResult(BillingResult result, List purchases) {
        BillingManager manager = this.manager;
        BillingManager.LOG.debug("onQueryPurchasesResponse " + result.responseCode);
        // Locking the manager serialises answers from parallel queries, so no decrement of
        // restoreAttempts is lost.
        synchronized (manager) {
            // A non-zero response code or a null list processes nothing, but the query still
            // counts as answered.
            if (result.responseCode == 0 && purchases != null) {
                for (Object purchase : purchases) {
                    manager.processPurchase((Purchase) purchase, this.fromUser);
                }
            }
            if (manager.restoreAttempts > 0) {
                manager.restoreAttempts--;
                // Only the last answer may report failure; for example, two queries that both
                // return nothing send one restoreComplete with success false.
                if (manager.restoreAttempts == 0 && !manager.restoreInProgress) {
                    try {
                        JSONObject msgBodyObject = new JSONObject();
                        msgBodyObject.put("success", false);
                        manager.sendToUi(MessageBuilder.build("restoreComplete", msgBodyObject));
                    } catch (Exception e) {
                        BillingManager.LOG.errorWithException("failed to build message", e);
                    }
                }
            }
        }
    }
}
