/*
 * A runnable that reports a work id to every listener of the processor as executed, without a
 * reschedule.
 */
package unnamed;

import androidx.work.impl.ExecutionListener;
import androidx.work.impl.model.WorkGenerationalId;

/**
 * Tells the processor's listeners that work did not run (kind 5: executed, no reschedule), as for
 * a missing or outdated work spec.
 */
public final class ProcessorCallback implements Runnable {
    private final WorkProcessor processor;
    private final int kind;
    private final WorkGenerationalId id;

    public ProcessorCallback(WorkProcessor processor, int kind, WorkGenerationalId id) {
        this.processor = processor;
        this.kind = kind;
        this.id = id;
    }

    @Override
    public final void run() {
        // Listeners are walked while holding the processor lock, so they also run with that lock
        // held.
        synchronized (processor.lock) {
            for (ExecutionListener listener : processor.listeners) {
                // false is passed as the needs-reschedule flag.
                listener.onExecuted(id, false);
            }
        }
    }
}
