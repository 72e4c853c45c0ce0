/*
 * Receives StrictMode thread-policy violations and writes each one at warn level through a single
 * class-wide logger, passing the Violation as the throwable so its stack trace is logged.
 */
package unnamed;

import android.os.StrictMode;
import android.os.strictmode.Violation;

/**
 * Logs each StrictMode thread-policy violation.
 */
public final class ThreadPenaltyListener implements StrictMode.OnThreadViolationListener {
    public static final ClassLogger log = new ClassLogger(ThreadPenaltyListener.class);

    @Override
    public final void onThreadViolation(Violation violation) {
        log.warn("StrictMode thread violation", violation);
    }
}
