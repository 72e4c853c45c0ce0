/*
 * Both methods have no default, so an implementation must handle both.
 */
package unnamed;

/** Receives the events and updates a channel produces. */
public interface ResultSink {
    void handleEvent(SinkEvent event);

    void handleUpdate(SinkUpdate update);
}
