package unnamed;

/** Told the outcome of binding to a Play services API. */
public interface ConnectionProgressCallbacks {
    void onReportServiceBinding(ConnectionStatus status);
}
