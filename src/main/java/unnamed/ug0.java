package unnamed;

/** Starts watching work constraints. */
public final class ug0 {
    private ug0() {
    }

    /** Starts the job that watches the constraints of spec on dispatcher and tells listener. */
    public static ap a(Object tracker, oh0 spec, wb dispatcher, Object listener) {
        return new ap(tracker, spec, dispatcher, listener);
    }
}
