package unnamed;

/** An event handed to a ResultSink. */
public interface SinkEvent {
}
