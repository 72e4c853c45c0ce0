package unnamed;

/** A result event for StateListener.onResult; it carries nothing the listeners read. */
public final class ZalderaResult {
}
