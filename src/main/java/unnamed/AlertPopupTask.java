/*
 * Runs as a posted task that shows one alert dialog for a group id and records it in
 * ZalderaActions.dialogs. The dialog already shown for that id is dismissed first, and a positive
 * timeout schedules an AlertDismissTask for the same id on the main handler.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

import java.lang.ref.WeakReference;

/**
 * Shows the page's alert popup (title, message, OK) under groupId, replacing one shown under the
 * same id. A timeout above 0 closes it after that many milliseconds.
 */
public final class AlertPopupTask implements Runnable {
    public final ZalderaActions actions;
    public final String groupId;
    public final Activity activity;
    public final String title;
    public final String message;
    public final int timeout;

    public AlertPopupTask(ZalderaActions actions, String groupId, Activity activity, String title, String message, int timeout) {
        this.actions = actions;
        this.groupId = groupId;
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.timeout = timeout;
    }

    @Override
    public final void run() {
        try {
            // Dismissed before the new one is shown, so at most one dialog per group id stays
            // open.
            ZalderaActions.dismissDialog(this.actions, this.groupId);
            AlertDialog dialog = new AlertDialog.Builder(this.activity)
                    .setTitle(this.title)
                    .setMessage(this.message)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
            dialog.show();
            // A weak reference, so the map does not keep a closed dialog or its activity alive.
            ZalderaActions.dialogs.put(this.groupId, new WeakReference<>(dialog));
            if (this.timeout > 0) {
                // The delayed dismissal targets the group id, not this dialog, so it closes
                // whatever is shown under that id when it fires.
                this.actions.mainHandler.postDelayed(new AlertDismissTask(this.actions, this.groupId, 1), this.timeout);
            }
        } catch (Exception e) {
            // Any exception while building or showing is logged instead of escaping run.
            ZalderaActions.log.errorWithException("failed to show alert popup", e);
        }
    }
}
