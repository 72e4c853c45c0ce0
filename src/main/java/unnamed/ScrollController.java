package unnamed;

/** Told the outcome of binding to a Play services API. */
public interface ScrollController {
    void onScrollChanged(ConnectionStatus status);
}
