/*
 * Static helper only; throwIllegalState never returns normally, since every call throws.
 */
package unnamed;

/** Throws the exceptions checks in the lifecycle code report. */
public final class Failures {
    private Failures() {
    }

    public static void throwIllegalState(String message) {
        throw new IllegalStateException(message);
    }
}
