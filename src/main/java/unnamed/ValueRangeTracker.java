package unnamed;

/**
 * Forwards entries to the delegate, keeping the lower of the stored and the entry's target state while it runs.
 */
public final class ValueRangeTracker {
  public LifecycleEventObserver delegate;
  public androidx.lifecycle.Lifecycle.State lowest;

  public final void merge(LifecycleProvider owner, androidx.lifecycle.Lifecycle.Event event) {
    androidx.lifecycle.Lifecycle.State newState = event.getTargetState();
    androidx.lifecycle.Lifecycle.State currentLowest = lowest;

    lowest = newState.compareTo(currentLowest) < 0 ? newState : currentLowest;
    delegate.onStateChanged(owner, event);
    lowest = newState;
  }
}
