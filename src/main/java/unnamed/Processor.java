/*
 * Maps work ids to running workers. getWorkerWrapperUnsafe does not take lock itself, and an
 * unknown id gives null.
 */
package unnamed;

import androidx.work.impl.WorkerWrapper;

import java.util.HashMap;

/** Processes work: lock guards the running items, getWorkerWrapperUnsafe looks one up by work id. */
public class Processor {
    public final Object lock = new Object();
    public final HashMap running = new HashMap();

    public WorkerWrapper getWorkerWrapperUnsafe(String workId) {
        return (WorkerWrapper) running.get(workId);
    }
}
