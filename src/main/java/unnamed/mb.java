package unnamed;

/** Takes a billing result. */
public interface mb {
    void accept(BillingResult result);
}
