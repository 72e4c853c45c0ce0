package unnamed;

/**
 * Forwards entries to the delegate, keeping the lower of the stored and the entry's version while it runs.
 */
public final class ValueRangeTracker {
  public LifecycleEventObserver delegate;
  public androidx.lifecycle.Lifecycle.State lowest;

  public final void merge(LifecycleProvider writer, androidx.lifecycle.Lifecycle.Event recordEntry) {
    androidx.lifecycle.Lifecycle.State version = recordEntry.getTargetState();
    androidx.lifecycle.Lifecycle.State currentLowest = lowest;

    lowest = version.compareTo(currentLowest) < 0 ? version : currentLowest;
    delegate.onStateChanged(writer, recordEntry);
    lowest = version;
  }
}
