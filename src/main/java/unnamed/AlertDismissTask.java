/*
 * Runnable that calls ZalderaActions.dismissDialog for one alert id and logs, rather than throws,
 * any Exception from it.
 */
package unnamed;

public final class AlertDismissTask implements Runnable {
    public final int mode;
    public final String alertId;
    public final ZalderaActions alertActions;

    public AlertDismissTask(ZalderaActions alertActions, String alertId, int mode) {
        this.mode = mode;
        this.alertActions = alertActions;
        this.alertId = alertId;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // mode only changes logging: nonzero adds a debug line and uses a different error message,
        // zero dismisses silently; both paths make the same dismissDialog call.
        if (this.mode != 0) {
            try {
                ZalderaActions.log.debug("auto dismissing alert popup");
                ZalderaActions.dismissDialog(this.alertActions, this.alertId);
                return;
            } catch (Exception e) {
                ZalderaActions.log.errorWithException("Unable to dismiss alert dialog", e);
                return;
            }
        }
        try {
            ZalderaActions.dismissDialog(this.alertActions, this.alertId);
        } catch (Exception e) {
            ZalderaActions.log.errorWithException("failed to close system alert", e);
        }
    }
}
