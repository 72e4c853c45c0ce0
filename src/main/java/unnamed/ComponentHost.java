package unnamed;

/** A host whose components MessagingHelper(ComponentHost) serves. */
public interface ComponentHost {
}
