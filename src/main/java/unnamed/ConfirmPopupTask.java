/*
 * Builds and shows a two-button AlertDialog from stored text. With a positive timeout, it posts a
 * kind 7 DispatchRunnable holding the dialog on the actions' main handler. Each button calls
 * answer, which sends a JSON message only when the activity is a ZalderaUI; otherwise the answer
 * is dropped. Failures in building, showing or sending are logged, not thrown.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

import com.zaldera.speedifyandroid.ZalderaUI;

import org.json.JSONObject;

/**
 * Shows the page's confirm popup (title, message, yes and no buttons). The choice goes back to the
 * page as confirmPopupResult {groupId, confirmed}. A timeout above 0 closes it after that many
 * milliseconds without an answer.
 */
public final class ConfirmPopupTask implements Runnable {
    public final String groupId;
    public final Activity activity;
    public final String title;
    public final String message;
    public final String yesText;
    public final String noText;
    public final int timeout;
    public final ZalderaActions actions;

    public ConfirmPopupTask(String groupId, Activity activity, String title, String message, String yesText, String noText, int timeout, ZalderaActions actions) {
        this.groupId = groupId;
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.yesText = yesText;
        this.noText = noText;
        this.timeout = timeout;
        this.actions = actions;
    }

    /**
     * Needs a thread with a Looper, normally the UI thread, because it creates and shows a dialog.
     */
    @Override
    public final void run() {
        try {
            AlertDialog dialog = new AlertDialog.Builder(this.activity)
                    .setTitle(this.title)
                    .setMessage(this.message)
                    .setPositiveButton(this.yesText, (d, which) -> answer(true))
                    .setNegativeButton(this.noText, (d, which) -> answer(false))
                    .create();
            dialog.show();
            if (this.timeout > 0) {
                // The task is posted even if the user answers first, so it still runs when the
                // delay ends.
                this.actions.mainHandler.postDelayed(new DispatchRunnable(7, dialog), this.timeout);
            }
        } catch (Exception e) {
            ZalderaActions.log.errorWithException("failed to show confirm popup", e);
        }
    }

    public final void answer(boolean confirmed) {
        if (!(this.activity instanceof ZalderaUI)) {
            return;
        }
        try {
            JSONObject result = new JSONObject();
            // For example, groupId "g1" and a yes press give {"groupId":"g1","confirmed":true}.
            result.put("groupId", this.groupId);
            result.put("confirmed", confirmed);
            ((ZalderaUI) this.activity).postToWebView(MessageBuilder.build("confirmPopupResult", result));
        } catch (Exception e) {
            ZalderaActions.log.errorWithException("failed to build confirmPopupResult message", e);
        }
    }
}
