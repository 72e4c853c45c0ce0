/*
 * Holds a cancellation handler payload tagged by kind and renders it as debug text, casting the
 * payload to the type its kind implies.
 */
package unnamed;

import java.util.concurrent.ScheduledFuture;

public final class CancelHandlerVariant implements CancellationHandler {
    public final int kind;      // 0=CancelFutureOnCancel, 1=UserSupplied, otherwise DisposeOnCancel
    public final Object payload;

    public CancelHandlerVariant(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final String toString() {
        // Kind 1 calls getClass on the payload, so a null payload throws NullPointerException
        // there, while the other kinds print null.
        switch (kind) {
            case 0:  return "CancelFutureOnCancel[" + (ScheduledFuture<?>) payload + "]";
            case 1:  return "CancelHandler.UserSupplied[" + ((BackCallbackAction) payload).getClass().getSimpleName() + "@" + ConcurrencyUtils.identityHashHex(this) + "]";
            default: return "DisposeOnCancel[" + (Disposer) payload + "]";
        }
    }
}
