/*
 * A continuation frame for a SuspendOwner: on resume it stores the result, sets the top bit of
 * label while keeping its lower bits, and calls owner.a with itself.
 */
package unnamed;

public final class SuspendOwnerContinuation extends ContinuationBase {
    public SuspendOwner wrapped;
    public Object result;

    public final SuspendOwner owner;
    public int label;

    public SuspendOwnerContinuation(SuspendOwner owner, ContinuationBase continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= 0x80000000;
        return this.owner.a(this);
    }
}
