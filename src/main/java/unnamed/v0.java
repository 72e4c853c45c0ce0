package unnamed;

/** Binder stub constants of the account accessor. */
public final class v0 {
    public static int e;
}
