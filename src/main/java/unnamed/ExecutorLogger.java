package unnamed;

import java.util.ArrayList;

/**
 * Logs the names of the adapters the engine is using; also holds the shared default instance of
 * the extension schema.
 */
public final class ExecutorLogger {
    public static final ClassLogger logger = new ClassLogger(ExecutorLogger.class);

    public static final NetworkSettings defaultInstance = new NetworkSettings(0);

    private ExecutorLogger() {
    }

    public static void displayList(ArrayList<String> names) {
        logger.debug("adapters in use: " + String.join(", ", names));
    }
}
