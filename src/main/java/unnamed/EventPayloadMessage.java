/*
 * Generated-message class that holds one payload chosen from several message kinds, plus an
 * optional settings submessage. The payload is kept as a single value in zzf, and zze records
 * which kind it is. A presence bit in zzd marks when settings are set. The static setters write
 * fields directly on the instance they are given. dynamicMethod gives the GeneratedMessage runtime
 * its schema info, new instances, builders and the shared default instance, which is registered
 * when the class loads.
 */
package unnamed;

public final class EventPayloadMessage extends GeneratedMessage {
    private static final EventPayloadMessage DEFAULT_INSTANCE = new EventPayloadMessage();
    // field names are looked up reflectively by the message schema
    private int zzd;
    private Object zzf;
    private SettingsMessage zzg;
    private ExtrasMessage zzh;
    /**
     * Case number of the value in zzf; 0 means no payload has been set.
     */
    private int zze = 0;

    static {
        GeneratedMessage.registerDefaultInstance(EventPayloadMessage.class, DEFAULT_INSTANCE);
    }

    public static void setStatusPayload(EventPayloadMessage message, ProtoStatusMessage value) {
        message.zzf = value;
        // All payload setters share zzf, so each one replaces the previous payload: calling
        // setDataPayload and then setStatusPayload leaves zze at 8 and drops the data message.
        message.zze = 8;
    }

    public static void setDataPayload(EventPayloadMessage message, DataMessage value) {
        message.zzf = value;
        message.zze = 4;
    }

    public static EventPayloadMessageBuilder newBuilder() {
        return (EventPayloadMessageBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static void setConfigPayload(EventPayloadMessage message, ConfigMessage value) {
        message.zzf = value;
        message.zze = 2;
    }

    public static void setErrorPayload(EventPayloadMessage message, ErrorMessage value) {
        message.zzf = value;
        message.zze = 3;
    }

    public static void setHistoryPayload(EventPayloadMessage message, HistoryMessage value) {
        // getClass() throws NullPointerException on a null value before any field changes.
        value.getClass();
        message.zzf = value;
        message.zze = 7;
    }

    public static void setNetworkPayload(EventPayloadMessage message, NetworkMessage value) {
        message.zzf = value;
        message.zze = 5;
    }

    public static void setSettings(EventPayloadMessage message, SettingsMessage value) {
        value.getClass();
        message.zzg = value;
        // Bit 0 of zzd marks the settings field as present; other bits are left as they were.
        message.zzd |= 1;
    }

    @Override
    public final Object dynamicMethod(int method) {
        // The runtime's method numbers are shifted down by one, so method 4 reaches case 3 and
        // returns a fresh instance.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2: {
                Object[] objects = {"", "", "", "", ConfigMessage.class, ErrorMessage.class, DataMessage.class,
                        NetworkMessage.class, "", HistoryMessage.class, ProtoStatusMessage.class};
                return new RawMessageInfo(DEFAULT_INSTANCE, "", objects);
            }
            case 3:
                return new EventPayloadMessage();
            case 4:
                return new EventPayloadMessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                throw null;
        }
    }
}
