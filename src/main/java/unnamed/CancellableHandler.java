/*
 * Cancellation handler for a ResultSink. When the job is cancelled, a reusable sink first offers
 * the cause to its delegate to defer. Otherwise the sink is cancelled at once and detached from
 * its parent.
 */
package unnamed;

public final class CancellableHandler extends ErrorSink
{
    public final ResultSink owner;

    public CancellableHandler(final ResultSink owner) {
        this.owner = owner;
    }

    @Override
    public final boolean isInvokeOnCancellation() {
        return true;
    }

    @Override
    public final void onCancelled(final Throwable cause) {
        final OwnerJob job = this.getJob();
        final ResultSink owner = this.owner;
        final Throwable reason = owner.causeFor(job);
        // A reusable sink whose delegate declines to defer is still cancelled, but it stays
        // attached. Only non-reusable sinks call detachChild.
        if (!owner.isReusable() || !((DelegateContinuation)owner.delegate).deferCancellation(reason)) {
            owner.cancel(reason);
            if (!owner.isReusable()) {
                owner.detachChild();
            }
        }
    }
}
