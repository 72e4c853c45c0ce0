package unnamed;

/**
 * The callback of the billing override future (DispatchRunnable2 kind 0): request code c, result
 * listener d, the normal flow e and the billing client f that records events.
 */
public class dk {
    public int c;
    public Object d;
    public Object e;
    public Object f;

    /** A failed override lookup is ignored and the normal flow goes on. */
    public void c(Throwable failure) {
        ((Runnable) this.e).run();
    }
}
