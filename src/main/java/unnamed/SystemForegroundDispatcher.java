/*
 * Holds the shared state that TargetDispatchRunnable.publishEntry fills. Both raw maps are keyed
 * by generation id and are changed there only while lock is held.
 * taskExecutor.taskCoroutineDispatcher must hold a TaskDispatcher, because publishEntry casts it.
 */
package unnamed;

import java.util.HashMap;

/**
 * Registers work with its constraint watchers: workManager gives the processor, taskExecutor the
 * executors, lock guards workSpecById and trackedWorkSpecs keyed by generation id,
 * constraintsTracker is the constraints tracker.
 */
public class SystemForegroundDispatcher {
    public final Environment workManager;
    public final Executors taskExecutor;
    public final Object lock = new Object();
    /**
     * A raw HashMap, so its keys and values are not type-checked.
     */
    public final HashMap workSpecById = new HashMap();
    public final HashMap trackedWorkSpecs = new HashMap();
    public final Object constraintsTracker;

    public SystemForegroundDispatcher(Environment workManager, Executors taskExecutor, Object constraintsTracker) {
        this.workManager = workManager;
        this.taskExecutor = taskExecutor;
        this.constraintsTracker = constraintsTracker;
    }

    /** What the work runs in, with its processor. */
    public static class Environment {
        /**
         * Must be set before publishEntry runs, since it reads processor.lock.
         */
        public Processor processor;
    }

    /** The executors of the work, with the dispatcher constraint jobs run on. */
    public static class Executors {
        public Object taskCoroutineDispatcher;
    }
}
