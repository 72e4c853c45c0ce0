/*
 * Turns cancellation into cooperative stopping: running it sets the shared AtomicBoolean, which
 * the task must poll. kind is stored but never read here.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/** Run when a future is cancelled: sets the flag the running task checks. */
public final class CancelFlagListener implements Runnable {
    public final AtomicBoolean cancelled;
    public final int kind;

    public CancelFlagListener(AtomicBoolean cancelled, int kind) {
        this.cancelled = cancelled;
        this.kind = kind;
    }

    @Override
    public void run() {
        cancelled.set(true);
    }
}
