/*
 * Holds one shared scheduled executor with four core threads, created when the class is
 * initialized.
 */
package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public abstract class ExecutorHolder {
     public static final ScheduledExecutorService SCHEDULER =
             Executors.newScheduledThreadPool(4);
}
