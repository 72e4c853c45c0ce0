/*
 * Runs once the source future completes and then settles owner with that future's result, as one
 * step in chaining one future into another.
 */
package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

/** Copies the result of future into owner once it is done, unless owner was completed meanwhile. */
public final class FutureRunnable implements Runnable {
    public final ChainedFuture owner;
    public final ListenableFuture future;

    public FutureRunnable(ChainedFuture owner, ListenableFuture future) {
        this.owner = owner;
        this.future = future;
    }

    @Override
    public void run() {
        // If owner.value no longer points at this runnable, owner was already settled some other
        // way, so the result is ignored.
        if (owner.value != this) {
            return;
        }
        Object value = ChainedFuture.obj2FutureValue(future);
        // The compare-and-set succeeds only if no other thread has settled owner first, so
        // complete runs at most once per owner.
        if (AbstractFuture.ATOMIC_HELPER.casValue(owner, this, value)) {
            AbstractFuture.complete(owner);
        }
    }
}
