/*
 * Protobuf-lite-style message whose default instance is created once when the class loads and
 * handed to op0.f. j() answers requests by action code, and the static setter changes the boolean
 * field.
 */
package unnamed;

public final class ProtoFlagsMessage extends op0 {
    private int zzd;

    private static final ProtoFlagsMessage zzb;
    private rp0 zze;
    private boolean zzg;
    private String zzf;

    static {
        ProtoFlagsMessage msg = new ProtoFlagsMessage();
        zzb = msg;
        op0.f(ProtoFlagsMessage.class, msg);
    }

    public ProtoFlagsMessage() {
        this.zze = dq0.g;
        this.zzf = "";
    }

    public static void setFlag(ProtoFlagsMessage msg, boolean flag) {
        // zzd collects bit flags; this setter ORs in 2 and leaves any other bits unchanged.
        msg.zzd |= 2;
        msg.zzg = flag;
    }

    public static ProtoFlagsMessage getDefaultInstance() {
        return zzb;
    }

    @Override
    public final Object j(int action) {
        // The switch uses action minus one. Action 1 yields the byte 1, 3 a new gq0 over the
        // default instance, 4 a new empty message, 5 a ProtoBuilder over the default, and 6 the
        // default itself. Action 2 and any other value throw NullPointerException through throw
        // null.
        switch (action - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return new gq0(zzb,
                        "", new Object[]{
                        "", "",
                        NestedFieldType.class,
                        "", "",
                });
            case 3:
                return new ProtoFlagsMessage();
            case 4:
                return new ProtoBuilder(zzb);
            case 5:
                return zzb;
            default:
                throw null;
        }
    }
}
