/*
 * Each method writes one message at a fixed level to an SLF4J logger and then calls
 * MessagingHelper.logToSentry with the level as a lowercase string and the class given at
 * construction. The two outputs are checked separately: a null logger skips only the SLF4J write,
 * and a null static hub skips only the forwarding. The constructor does not assign logger itself,
 * so until it is assigned, calls reach only the forwarding path.
 */
package unnamed;

import org.slf4j.Logger;

/**
 * A logging shim that writes through SLF4J and, when a helper is set, also forwards each message to it.
 */
public final class ClassLogger {
    /**
     * Static and shared by every ClassLogger, so one assignment turns forwarding on or off for all
     * of them; only its nullness is checked, and it is never passed to the forwarding call.
     */
    public static MessagingHelper hub;
    public Logger logger;
    public final Class loggedClass;

    public ClassLogger(Class loggedClass) {
        this.loggedClass = loggedClass;
        // Hands this instance to a DispatchRunnable posted through ConcurrencyUtils instead of
        // assigning logger here.
        ConcurrencyUtils.postToExecutor(new DispatchRunnable(9, this));
    }

    public final void debug(String message) {
        if (logger != null) {
            logger.debug(message);
        }
        if (hub != null) {
            MessagingHelper.logToSentry(loggedClass, "debug", message, null);
        }
    }

    public final void debugWithException(String message, Exception e) {
        if (logger != null) {
            logger.debug(message, e);
        }
        if (hub != null) {
            MessagingHelper.logToSentry(loggedClass, "debug", message, e);
        }
    }

    public final void error(String message) {
        if (logger != null) {
            logger.error(message);
        }
        if (hub != null) {
            MessagingHelper.logToSentry(loggedClass, "error", message, null);
        }
    }

    public final void errorWithException(String message, Throwable t) {
        if (logger != null) {
            logger.error(message, t);
        }
        if (hub != null) {
            MessagingHelper.logToSentry(loggedClass, "error", message, t);
        }
    }

    public final void warn(String message) {
        if (logger != null) {
            logger.warn(message);
        }
        if (hub != null) {
            MessagingHelper.logToSentry(loggedClass, "warn", message, null);
        }
    }

    public final void info(String message) {
        if (logger != null) {
            logger.info(message);
        }
        if (hub != null) {
            MessagingHelper.logToSentry(loggedClass, "info", message, null);
        }
    }

    public final void info(String message, Throwable t) {
        if (logger != null) {
            logger.info(message, t);
        }
        if (hub != null) {
            MessagingHelper.logToSentry(loggedClass, "info", message, t);
        }
    }

    /**
     * Identical to errorWithException, as is logException below, so these three produce the same
     * output.
     */
    public final void error(String message, Throwable t) {
        errorWithException(message, t);
    }

    /** Logs a caught exception at error level. */
    public final void logException(String message, Throwable t) {
        errorWithException(message, t);
    }

    public final void warn(String message, Throwable t) {
        if (logger != null) {
            logger.warn(message, t);
        }
        if (hub != null) {
            MessagingHelper.logToSentry(loggedClass, "warn", message, t);
        }
    }

    /**
     * Same output as warn(String, Throwable).
     */
    public final void warnWithException(String message, Throwable t) {
        warn(message, t);
    }
}
