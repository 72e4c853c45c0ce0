/*
 * Resumption frame for SuspendingHandler.handle: resumeWith keeps the value in result, sets the
 * top bit of label, and re-enters handle with nulls for its first two arguments.
 */
package unnamed;

public final class SuspendContinuationAlt extends ContinuationBase {
    public StateFrame callerFrame;
    public SuspendingHandler owner;
    public Object result;
    public int label;
    public final SuspendingHandler host;

    public SuspendContinuationAlt(SuspendingHandler host, ContinuationBase continuation) {
        super(continuation);
        this.host = host;
    }

    @Override
    public final Object resumeWith(Object value) {
        this.result = value;
        this.label |= Integer.MIN_VALUE;
        return host.handle(null, null, this);
    }
}
