/*
 * Wraps a list node to mark it removed; its string form is Removed[node].
 */
package unnamed;

/**
 * Marks an item as removed.
 */
public final class RemovedItem {
	public final kotlinx.coroutines.internal.LockFreeLinkedListNode item;

	public RemovedItem(kotlinx.coroutines.internal.LockFreeLinkedListNode item) {
		this.item = item;
	}

	@Override
	public final String toString() {
		return "Removed[" + item + "]";
	}
}
