package unnamed;

import java.util.Arrays;

/** A simple map of long keys to object references. */
public final class LongObjectMap implements Cloneable {
	// The mappings, sorted by the key.
	public long[] keys;
	// The values are removed simply by storing the ObjectsUtil.REMOVED marker as the value.
	public Object[] values;
	// 'count' is the used size of the keys and values arrays. Note that
	// 'count' counts removed values, but 'size' does not.
	public int count;
	// If true, removed entries are still stored and have to be compacted.
	public boolean gcPending;

	/**
	 * Starts with room for 14 entries: needed = 20 * 4 = 80, the first (1 << s) - 12 at or above
	 * it is 116 (s = 7), and 116 / 8 = 14.
	 */
	public LongObjectMap() {
		int ideal = 20;
		int needed = ideal * 4;
		int size = needed;
		for (int s = 4; s < 32; s++) {
			int e = (1 << s) - 12;
			if (needed <= e) {
				size = e;
				break;
			}
		}
		keys = new long[size / 8];
		values = new Object[size / 8];
	}

	/**
	 * Keeps keys sorted across the first count slots. Removed entries keep their key, so binary
	 * search still works over them.
	 */
	public final void put(long key, Object value) {
		Object REMOVED = ObjectsUtil.REMOVED;
		int i = MessageBuilder.binarySearch(keys, count, key);
		if (i >= 0) {
			// Found an exact match. Overwrite the value.
			values[i] = value;
			return;
		}
		// Insertion point i means keys[i-1] < key < keys[i], so putting key into a removed slot at
		// i keeps the order.
		i = ~i; // (~i is where we would insert).
		if ((i < count) && (values[i] == REMOVED)) {
			// Reuse the removed slot at the insertion point.
			keys[i] = key;
			values[i] = value;
			return;
		}
		// Compaction runs only when the arrays are full. It shifts entries down, so the insertion
		// point must be found again afterwards.
		if (gcPending && count >= keys.length) {
			// If we need to create more space, run gc before calculating the new "~i".
			long[] ktmp = keys;
			Object[] vtmp = values;
			final int sz = count;
			int cc = 0;
			for (int ci = 0; ci < sz; ci++) {
				Object v = vtmp[ci];
				if (v == REMOVED) {
					continue;
				}
				if (ci != cc) {
					ktmp[cc] = ktmp[ci];
					vtmp[cc] = v;
					// so the old object isn't lingering around being referenced.
					vtmp[ci] = null;
				}
				cc++;
			}
			gcPending = false;
			count = cc;
			i = MessageBuilder.binarySearch(keys, count, key);
			i = ~i;
		}
		// Now it's the usual "is there room, no? create room".
		if (count >= keys.length) {
			int size = (count + 1) * 8;
			for (int s = 4; s < 32; s++) {
				int e = (1 << s) - 12;
				if (size <= e) {
					size = e;
					break;
				}
			}
			keys = Arrays.copyOf(keys, size / 8);
			values = Arrays.copyOf(values, size / 8);
		}
		// Moves entries i..count-1 up one slot to open a gap at i. This is zero when appending at
		// the end.
		int tailLen = count - i; // # of items that need to move up.
		if (tailLen != 0) {
			System.arraycopy(keys, i, keys, 1 + i, tailLen);
			kotlin.collections.ArraysKt.copyInto(values, values, 1 + i, i, count);
		}
		keys[i] = key;
		values[i] = value;
		count++;
	}

	/**
	 * Compacts removed entries away first, so the count returned is live entries only.
	 */
	public final int size() {
		if (gcPending) {
			final int sz = count;
			long[] ktmp = keys;
			Object[] vtmp = values;
			int cc = 0;
			for (int ci = 0; ci < sz; ci++) {
				Object v = vtmp[ci];
				if (v == ObjectsUtil.REMOVED) {
					continue;
				}
				if (ci != cc) {
					ktmp[cc] = ktmp[ci];
					vtmp[cc] = v;
					// so the old object isn't lingering around being referenced.
					vtmp[ci] = null;
				}
				cc++;
			}
			gcPending = false;
			count = cc;
		}
		return count;
	}

	public final Object valueAt(int i) {
		if (i >= 0 && i < count) {
			// Compacts before reading, so the index refers to the live, compacted order.
			if (gcPending) {
				size();
			}
			return values[i];
		}
		MultiHandler.throwIllegalArgument(
				Messages.appendNumber(i, "Expected index to be within 0..size()-1, but was "));
		return null;
	}

	@Override
	public final Object clone() throws CloneNotSupportedException {
		// The key and value arrays are copied so the two maps don't share storage. The value
		// objects themselves are shared.
		LongObjectMap thisClone = (LongObjectMap) super.clone();
		thisClone.keys = keys.clone();
		thisClone.values = values.clone();
		return thisClone;
	}

	@Override
	public final String toString() {
		// Calling size() first compacts, so count below covers live entries only; 28 chars per
		// entry is just a starting capacity.
		if (size() <= 0) {
			return "{}";
		}
		StringBuilder buffer = new StringBuilder(28 * count);
		buffer.append('{');
		for (int i = 0, size = count; i < size; i++) {
			if (i > 0) {
				buffer.append(", ");
			}
			long key = keys[i];
			buffer.append(key);
			buffer.append('=');
			Object value = valueAt(i);
			if (value != this) {
				buffer.append(value);
			} else {
				buffer.append("(this Map)");
			}
		}
		buffer.append('}');
		return buffer.toString();
	}
}
