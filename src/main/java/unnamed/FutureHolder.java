/*
 * Plain holder that hands a runner's boolean future back to the caller of launch, who can wait on
 * it or add listeners to it.
 */
package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * The future of a launched work runner: true when the work is to be rescheduled.
 */
public final class FutureHolder {
    public final ListenableFuture<Boolean> future;

    public FutureHolder(ListenableFuture<Boolean> future) {
        this.future = future;
    }
}
