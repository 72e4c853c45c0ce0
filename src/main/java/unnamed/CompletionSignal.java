package unnamed;

/**
 * Empty concrete completion signal future
 */
public final class CompletionSignal extends AbstractFuture {
	/**
	 * Attempt to complete with a null value
	 * @return Whether it was completed (i.e. if it wasn't yet)
	 */
	public final boolean tryComplete(Object ignored) {
		// Only the first call moves the value from null to the NULL marker. Later calls return
		// false.
		if (AbstractFuture.ATOMIC_HELPER.casValue(this, null, AbstractFuture.NULL)) {
			AbstractFuture.complete(this);
			return true;
		}
		return false;
	}
}
