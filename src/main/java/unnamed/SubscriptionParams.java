/*
 * A mutable flag holder that stays false until a caller sets it.
 */
package unnamed;

/** The subscription part of a purchase flow: whether a subscription is bought. */
public final class SubscriptionParams {
    public boolean subscriptionRequested;
}
