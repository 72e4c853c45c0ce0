package unnamed;

/** A waiting thread's entry in a future's waiter list (ConcurrencyUtils' atomic helper). */
public final class Node {
}
