/*
 * Resumption frame for SuspendingOperation.execute: the public fields hold state between calls,
 * and resumeWith stores the value and re-enters execute with this frame.
 */
package unnamed;

public final class SuspendContinuation extends ContinuationBase {
    public NodeBuilder completion;
    public Object result;
    public SuspendingOperation owner;
    public CallFrame callerFrame;
    public int label;
    public AtomicReferenceHolder stateMachine;
    public Object resultValue;
    public final SuspendingOperation host;

    public SuspendContinuation(SuspendingOperation host, Resumable continuation) {
        super(continuation);
        this.host = host;
    }

    @Override
    public final Object resumeWith(Object value) {
        this.resultValue = value;
        // Setting the top bit flags a resume while keeping the state number; label 1 becomes
        // 0x80000001.
        this.label |= Integer.MIN_VALUE;
        return this.host.execute(null, this);
    }
}
