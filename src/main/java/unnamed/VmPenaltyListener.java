/*
 * Logs each VM-policy violation as a warning; the listener interface it implements exists from API
 * 28.
 */
package unnamed;

import android.os.StrictMode;
import android.os.strictmode.Violation;

/**
 * Logs each StrictMode VM-policy violation.
 */
public final class VmPenaltyListener implements StrictMode.OnVmViolationListener {
    public static final ClassLogger log = new ClassLogger(VmPenaltyListener.class);

    @Override
    public final void onVmViolation(Violation violation) {
        // Violation is a Throwable, so it goes in as the exception argument of the log call.
        log.warn("StrictMode VM violation", violation);
    }
}
