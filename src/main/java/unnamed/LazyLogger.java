/*
 * Looks up the java.util.logging Logger for the captured class name on the first getLogger call
 * and returns that cached instance afterwards.
 */
package unnamed;

import java.util.logging.Logger;

/**
 * Obtains a Logger object on-demand.
 *
 * <p>Uses double-checked locking.
 */
public final class LazyLogger {
    public final String name;
    /**
     * volatile so the unlocked first read sees a fully published Logger.
     */
    public volatile Logger logger;
    public final EmptyMarker lock = new EmptyMarker();

    public LazyLogger(Class clazz) {
        this.name = clazz.getName();
    }

    public final Logger getLogger() {
        Logger value = logger;
        if (value != null) return value;
        synchronized (lock) {
            // Re-read under the lock, so threads racing past the first check cause only one
            // lookup.
            value = logger;
            if (value != null) return value;
            return logger = Logger.getLogger(name);
        }
    }
}
