/*
 * Wraps an observer with the state that notifyObserver reads. lastVersion starts at -1, so any set
 * value counts as newer.
 */
package unnamed;

/** One observer of an ObservableValue, whether it is active and the last version it saw. */
public class ObserverRecord {
    public final ValueConsumer observer;
    public boolean active;
    public int lastVersion = -1;

    public ObserverRecord(ValueConsumer observer) {
        this.observer = observer;
    }
}
