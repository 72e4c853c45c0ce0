package unnamed;

/**
 * Marks an item as removed.
 */
public final class RemovedItem {
	/**
	 * The item being marked as removed, shown in toString().
	 */
	public final StateValue item;

	public RemovedItem(StateValue item) {
		this.item = item;
	}

	@Override
	public final String toString() {
		return "Removed[" + item + "]";
	}
}
