package unnamed;

/**
 * A pair of strings, a key and a value
 */
public final class StringPair {
	public final String key, value;

	/**
	 * Key and value are cast to String. Entries holding other types throw ClassCastException.
	 */
	public StringPair(DscpSettings entry) {
		key = (String) entry.first;
		value = (String) entry.second;
	}
}
