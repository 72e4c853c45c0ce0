/*
 * Listeners live in a copy-on-write list, so adding or removing one during delivery neither blocks
 * nor throws; each loop sees the list as it was when the loop began. One delivery task is made per
 * listener, so the listeners of a single event run as separate tasks.
 */
package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The client's queue of engine events (listenersA, listenersB): each event is applied to each
 * registered listener, in the order events were queued, on the queue's own thread; with
 * synchronous set, on the caller's thread before enqueue returns.
 */
public final class EventQueue {
    public static final ClassLogger logger = new ClassLogger(EventQueue.class);

    private final CopyOnWriteArrayList<Object> listeners = new CopyOnWriteArrayList<>();
    /**
     * A single worker thread means asynchronous deliveries never run at the same time as each
     * other.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** Adds a listener; one already registered is not added twice. */
    public final void addListener(Object listener) {
        listeners.addIfAbsent(listener);
    }

    public final void removeListener(Object listener) {
        listeners.remove(listener);
    }

    /** Applies the event to every listener registered now; a failing listener is logged and the rest still get it. */
    public final void enqueue(Acceptor event, boolean synchronous) {
        for (Object listener : listeners) {
            // Wraps the event's accept method as a DataReceiver and binds it to this listener,
            // giving one task per listener.
            TargetDispatchRunnable delivery = new TargetDispatchRunnable((DataReceiver) event::accept, 8, listener);
            if (synchronous) {
                // Synchronous delivery bypasses the executor and can therefore run before earlier
                // asynchronous deliveries that are still waiting in the queue.
                delivery.run();
            } else {
                executor.execute(delivery);
            }
        }
    }

}
