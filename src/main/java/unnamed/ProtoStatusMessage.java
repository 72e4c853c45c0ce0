/*
 * Message with an optional nested state and a timestamp, each marked present by a bit in
 * bitField0_. Its default instance is created and registered when the class loads, and it serves
 * the builder and dynamicMethod.
 */
package unnamed;

public final class ProtoStatusMessage extends GeneratedMessage {
    private static final ProtoStatusMessage DEFAULT_INSTANCE;

    private int bitField0_;
    private NestedMessage state_;
    private long timestamp_;

    public static EmptyNestedBuilder newBuilder() {
        return (EmptyNestedBuilder) DEFAULT_INSTANCE.createBuilder();
    }
    public static void setState(final ProtoStatusMessage message, NestedMessage state) {
        message.state_ = state;
        // Bit 1 marks state as set; setTimestamp uses bit 2.
        message.bitField0_ |= 0x0000_0001;
    }

    public static void setTimestamp(ProtoStatusMessage message, long value) {
        message.bitField0_ |= 0x0000_0002;
        message.timestamp_ = value;
    }

    @Override
    public final Object dynamicMethod(int methodToInvoke) {
        // Codes are shifted down by one: 1 gives byte 1, 3 the info MessageInfoCache asks for, 4 a
        // new message, 5 a builder and 6 the default instance; any other code throws
        // NullPointerException.
        switch (methodToInvoke - 1) {
            case (0):
                return (byte) 1;
            case (2):
                Object[] objects = new Object[]{"", "", ""};
                return new RawMessageInfo(DEFAULT_INSTANCE, "", objects);
            case (3):
                return new ProtoStatusMessage();
            case (4):
                return new EmptyNestedBuilder(DEFAULT_INSTANCE);
            case (5):
                return DEFAULT_INSTANCE;
            default:
                throw null;
        }
    }

    static {
        DEFAULT_INSTANCE = new ProtoStatusMessage();
        GeneratedMessage.registerDefaultInstance(ProtoStatusMessage.class, DEFAULT_INSTANCE);
    }


}
