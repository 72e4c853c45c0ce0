package unnamed;

/** Listener of a billing query: gets the result and the holder of the items found. */
public interface rn0 {
    void t(BillingResult result, ResultCallback items);
}
