package unnamed;

/** An update handed to a ResultSink. */
public interface SinkUpdate {
}
