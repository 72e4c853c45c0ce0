/*
 * Keeps scheduler state in plain HashMaps, which are not thread-safe, so access depends on the
 * guard to serialize it. persist groups events into one list per transport context and creates
 * that list on first use.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The datatransport event scheduler: transport backends by name, a guard for its critical sections,
 * and the events persisted under that guard, per transport context.
 */
public final class EventScheduler {
    public static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(EventScheduler.class.getName());

    public final Map<String, TransportBackend> backendRegistry = new HashMap<>();
    public final Guard guard = new Guard();
    public final Map<TransportContext, List<TransportEvent>> events = new HashMap<>();

    /** Stores an event for its transport context; called inside the guard. */
    public final void persist(TransportContext context, TransportEvent event) {
        List<TransportEvent> list = events.get(context);
        if (list == null) {
            list = new ArrayList<>();
            events.put(context, list);
        }
        list.add(event);
    }

    /** Runs critical sections one at a time. */
    public static final class Guard {
        /**
         * Synchronized on the Guard instance, so sections run through the same guard never
         * overlap; a section that throws releases the lock and the exception reaches the caller.
         */
        public final synchronized void runCritical(Runnable section) {
            section.run();
        }
    }
}
