/*
 * Single-method interface, usable as a lambda target for any billing result.
 */
package unnamed;

/** Takes a billing result. */
public interface BillingResultListener {
    void accept(BillingResult result);
}
