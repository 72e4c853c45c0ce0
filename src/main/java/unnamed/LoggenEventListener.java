package unnamed;

/** Told when a log archive has been made (LogExportTask). */
public interface LoggenEventListener {
    /** result.value is the Object[]{Boolean success, File zip} of MessagingHelper.createLogsZip. */
    void onLogsGenerated(ValueHolder result);
}
