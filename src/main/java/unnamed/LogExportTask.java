/*
 * run builds the archive on the calling thread, then queues the share chooser and the listener
 * callback on the UI thread. The share is queued first, so both run in that order.
 * findEmailRequest picks the item that decides the e-mail, and sendByEmail builds the chooser from
 * it.
 */
package unnamed;

import android.app.Activity;

import androidx.core.app.ShareCompat;

import com.zaldera.speedifysdk.LogFileProvider;

import java.io.File;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Makes the log archive in the background (MessagingHelper.createLogsZip) and tells the listener
 * on the activity's UI thread. The activity is held weakly; when it is gone, nothing is done.
 * entries are the items the caller attached to the request (e-mail, message, log header); with an
 * e-mail address or a message among them, the archive is then offered by e-mail.
 */
public final class LogExportTask implements Runnable {
    /**
     * Held weakly so the activity can be collected while the archive is built.
     */
    public final WeakReference activityRef;
    public final String fileName;
    public final List entries;
    public final LoggenEventListener listener;
    public final int kind;

    public LogExportTask(WeakReference activityRef, String fileName, List entries, LoggenEventListener listener, int kind) {
        this.activityRef = activityRef;
        this.fileName = fileName;
        this.entries = entries;
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void run() {
        final Activity activity = (Activity) activityRef.get();
        if (activity == null) {
            return;
        }
        // result[0] is the Boolean success and result[1] the File.
        final Object[] result = MessagingHelper.createLogsZip(activity, fileName);
        // A request carrying an e-mail address or a message has the archive offered by e-mail.
        final PromptItem request = findEmailRequest(entries);
        // Only Boolean.TRUE counts, so a null or false flag skips the e-mail.
        if (request != null && Boolean.TRUE.equals(result[0])) {
            activity.runOnUiThread(() -> sendByEmail(activity, request, (File) result[1]));
        }
        if (listener != null) {
            // The listener gets the whole array wrapped in a ValueHolder of type 0, whether or not
            // the archive was made.
            activity.runOnUiThread(() -> listener.onLogsGenerated(new ValueHolder(0, result)));
        }
    }

    /** The first item with an e-mail address (LinkPromptItem) or a message (TextPromptItem), or null. */
    static PromptItem findEmailRequest(List entries) {
        if (entries == null) {
            return null;
        }
        for (Object entry : entries) {
            // A LinkPromptItem matches even without text. An item with null text, such as
            // LogHeaderEntry, never matches, so a request holding only the header sends no e-mail.
            if (entry instanceof LinkPromptItem || (entry instanceof PromptItem && ((PromptItem) entry).text != null)) {
                return (PromptItem) entry;
            }
        }
        return null;
    }

    /**
     * Offers the archive by e-mail as GeneratorService does: to the address given, with the message as
     * text, the file shared through LogFileProvider.
     */
    static void sendByEmail(Activity activity, PromptItem request, File zip) {
        try {
            // The archive goes in as a content URI from LogFileProvider, so the chosen mail app
            // can read it.
            ShareCompat.IntentBuilder builder = new ShareCompat.IntentBuilder(activity)
                    .setType("message/rfc822")
                    .setChooserTitle("Send Log Files...")
                    .setStream(LogFileProvider.uriFor(activity, zip));
            if (request instanceof LinkPromptItem) {
                builder.addEmailTo(((LinkPromptItem) request).email);
            }
            // Null text leaves the body empty.
            if (request.text != null) {
                builder.setText(request.text);
            }
            builder.startChooser();
        } catch (Exception e) {
            // Failures are logged and not rethrown, so this UI-thread task never throws.
            LogZipHolder.logger.errorWithException("failed to share the log archive", e);
        }
    }
}
