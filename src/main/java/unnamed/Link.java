package unnamed;

/** A listener's entry in a future's listener list (ConcurrencyUtils' atomic helper). */
public final class Link {
}
