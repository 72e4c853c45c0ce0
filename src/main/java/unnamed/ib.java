package unnamed;

/** Work constraints; j is the empty set of constraints. */
public final class ib {
    public static final ib j = new ib();
}
