/*
 * Names the purchase to acknowledge by its token.
 */
package unnamed;

/** The purchase (by its token) to acknowledge. */
public final class AcknowledgePurchaseParams {
    public String token;
}
