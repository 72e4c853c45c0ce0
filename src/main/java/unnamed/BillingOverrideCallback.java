/*
 * Fields are untyped and set by whoever creates the callback. onFailure casts normalFlow to
 * Runnable and runs it, so normalFlow must hold a Runnable or a ClassCastException follows.
 */
package unnamed;

/**
 * The callback of the billing override future (TargetDispatchRunnable kind 0): the request code, the
 * result listener, the normal flow and the billing client that records events.
 */
public class BillingOverrideCallback {
    public int requestCode;
    public Object resultListener;
    public Object normalFlow;
    public Object billingClient;

    /** A failed override lookup is ignored and the normal flow goes on. */
    public void onFailure(Throwable failure) {
        ((Runnable) this.normalFlow).run();
    }
}
