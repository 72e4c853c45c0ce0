/*
 * Keeps the config and store it is built with, plus dispatch state: a listener list, a
 * pending-item list and a sink that starts as one shared fallback instance.
 */
package unnamed;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventDispatcher {
    public static final DispatchSink fallback = new DispatchSink();
    public int count;
    public List pending;
    public final ValueHolder config;
    public final DscpSettings store;
    /**
     * Copy-on-write, so dispatchAll iterates a snapshot, and listeners added or removed meanwhile
     * cause no ConcurrentModificationException.
     */
    public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
    /**
     * Starts as the shared immutable empty list, so it must be replaced before anything is added.
     */
    public List items = Collections.EMPTY_LIST;
    public final DispatchSink sink = fallback;

    public EventDispatcher(ValueHolder config, DscpSettings store) {
        this.config = config;
        this.store = store;
    }

    public final void dispatchAll() {
        // Each listener's target is read but not used further.
        for (DispatchListener listener : (CopyOnWriteArrayList<DispatchListener>) this.listeners) {
            DispatchTarget target = listener.target;
        }
    }
}
