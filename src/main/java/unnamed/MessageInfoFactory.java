package unnamed;

/** A source of message layouts for the protobuf schemas. */
public interface MessageInfoFactory {
}
