package unnamed;

/**
 * Forwards entries to the delegate, keeping the lower of the stored and the entry's version while it runs.
 */
public final class ValueRangeTracker {
  public CompletionCallback2 delegate;
  public VersionKey lowest;

  public final void merge(RecordWriter writer, RecordEntry recordEntry) {
    VersionKey version = recordEntry.getVersion();
    VersionKey currentLowest = lowest;

    lowest = version.compareTo(currentLowest) < 0 ? version : currentLowest;
    delegate.onResult(writer, recordEntry);
    lowest = version;
  }
}
