package unnamed;

/** The job that watches the constraints of one work spec for a listener. */
public class ap {
    public final Object tracker;
    public final oh0 spec;
    public final wb dispatcher;
    public final Object listener;

    public ap(Object tracker, oh0 spec, wb dispatcher, Object listener) {
        this.tracker = tracker;
        this.spec = spec;
        this.dispatcher = dispatcher;
        this.listener = listener;
    }
}
