/*
 * Bundles several unrelated records into one class, with the constructor deciding which fields are
 * used. The kind constructor leaves the final key and transport fields empty so the mutable fields
 * can be filled in, the byte-array constructor holds key bytes, and the five-argument one holds an
 * event transport's parts. In the builder role, setBackendName, payload or extras and priority are
 * set first and build turns them into a TransportContext.
 */
package unnamed;

import java.util.Date;
import java.util.Set;

/**
 * One class in several roles, chosen by the constructor:
 * kind 20, the account data of the engine's accounting report (userEmail, dataLimit, periodEndDate);
 * kind 9, a big-text notification style (extras is the summary, bigText the expanded text);
 * kind 2, a transport-context builder (backendName, payload or extras bytes, priority; build());
 * a Tink key-bytes holder (bytes); and an event transport made from codecs, context and runtime.
 */
public final class AccountingData {
    public final int kind;

    // account (kind 20)
    public String userEmail;
    public long dataLimit;
    public Date periodEndDate;

    // big-text style (kind 9) and builder extras
    public Object extras;
    public CharSequence bigText;

    // transport-context builder (kind 2)
    public String backendName;
    public byte[] payload;
    public Object priority;

    // key bytes
    public final byte[] bytes;

    // event transport
    public final Set codecs;
    public final Object context;
    public final Object runtime;
    public final boolean flag;

    /**
     * The mutable fields start at their defaults; the caller sets those of the chosen kind.
     */
    public AccountingData(int kind) {
        this.kind = kind;
        this.bytes = null;
        this.codecs = null;
        this.context = null;
        this.runtime = null;
        this.flag = false;
    }

    public AccountingData(byte[] bytes) {
        this.kind = 0;
        // Cloned, so later changes to the caller's array do not reach this holder; a null array
        // throws.
        this.bytes = bytes.clone();
        this.codecs = null;
        this.context = null;
        this.runtime = null;
        this.flag = false;
    }

    public AccountingData(Set codecs, Object context, Object runtime, int kind, boolean flag) {
        this.kind = kind;
        this.bytes = null;
        this.codecs = codecs;
        this.context = context;
        this.runtime = runtime;
        this.flag = flag;
    }

    public final void setBackendName(String name) {
        if (name == null) {
            // Rejects null at once rather than at build.
            throw new NullPointerException("Null backendName");
        }
        this.backendName = name;
    }

    /** The transport context of the builder; payload falls back to the extras bytes. */
    public final TransportContext build() {
        // Required fields are checked in order, so a builder missing both reports backendName.
        if (backendName == null) {
            throw new IllegalStateException("Missing required properties: backendName");
        }
        if (priority == null) {
            throw new IllegalStateException("Missing required properties: priority");
        }
        // payload wins when set; otherwise extras is used only if it is a byte array, e.g. a
        // String extras gives null data.
        byte[] data = payload != null ? payload : (extras instanceof byte[] ? (byte[]) extras : null);
        // priority must be a Priority, or the cast throws ClassCastException.
        return new TransportContext(backendName, data, (Priority) priority);
    }
}
