/*
 * Holds a delegate future and a timeout task. It also provides the conversion from a finished
 * ListenableFuture into the stored-value form that AbstractFuture uses.
 */
package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutionException;

/**
 * A future that takes the result of delegate, or fails with a timeout when timeoutTask fires first
 * (DispatchRunnable kind 0 is that task).
 */
public final class ChainedFuture extends AbstractFuture {
    public ListenableFuture delegate;
    public Delayed timeoutTask;

    /** The value a done future stands for: its result, a FailureHolder or a CancelledHolder. */
    public static Object obj2FutureValue(ListenableFuture future) {
        if (future.isCancelled()) {
            return new CancelledHolder(false, null);
        }
        // get is retried after an interrupt instead of giving up, because the future is meant to
        // be done already. The interrupt is remembered and restored in finally, so callers still
        // see it.
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    Object result = future.get();
                    // A null result becomes the AbstractFuture.NULL sentinel, which keeps it apart
                    // from a real value.
                    return result == null ? AbstractFuture.NULL : result;
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        } catch (ExecutionException e) {
            // The wrapped cause becomes the failure, not the ExecutionException itself.
            return new FailureHolder(e.getCause());
        } catch (CancellationException e) {
            return new CancelledHolder(false, e);
        } catch (Throwable t) {
            // Any other throwable from get, errors included, is stored as a failure instead of
            // being propagated.
            return new FailureHolder(t);
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
