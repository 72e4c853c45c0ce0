/*
 * Joins the names with a comma and a space into one debug line; an empty list logs the prefix
 * alone, and a null list throws.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Logs the names of the adapters the engine is using.
 */
public final class ExecutorLogger {
    public static final ClassLogger logger = new ClassLogger(ExecutorLogger.class);

    private ExecutorLogger() {
    }

    public static void displayList(ArrayList<String> names) {
        logger.debug("adapters in use: " + String.join(", ", names));
    }
}
