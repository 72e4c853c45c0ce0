/*
 * Carries a value and a version counter that observer records are compared against, so each active
 * observer receives a given version at most once.
 */
package unnamed;

/**
 * A value observers are told about on the main thread. A value posted from another thread waits in
 * pendingData until DispatchRunnable kind 8 sets it.
 */
public class ObservableValue {
    public static final Object NOT_SET = new Object();
    public final Object dataLock = new Object();
    public volatile Object pendingData = NOT_SET;
    public volatile Object data = NOT_SET;
    public int version = -1;
    public boolean dispatchingValue;
    public boolean dispatchInvalidated;
    public final ObserverMap observers = new ObserverMap();

    /** Hands the current value to an active observer that has not seen this version yet. */
    public void notifyObserver(ObserverRecord record) {
        // Both counters start at -1, so nothing is delivered before the first set. An observer
        // that has already seen version 3 skips any dispatch while the value is still version 3.
        if (!record.active || record.lastVersion >= this.version) {
            return;
        }
        // This is recorded before the callback, so a re-entrant dispatch from inside accept treats
        // the observer as current.
        record.lastVersion = this.version;
        record.observer.accept(this.data);
    }
}
