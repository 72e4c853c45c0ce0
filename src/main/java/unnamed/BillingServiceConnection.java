/*
 * Holds only an untyped owner reference, to be cast by whoever reads it.
 */
package unnamed;

/** The connection to the billing service; owner is the billing client it serves. */
public class BillingServiceConnection {
    public Object owner;
}
