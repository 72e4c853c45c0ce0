package unnamed;

/** An item handed to an ItemSink. */
public interface ResultItem {
}
