/*
 * Serves as the per-listener action when the listeners are walked. Each listener, cast to
 * StateListener, is asked handleInterruptedError. A true answer sets the shared flag and a false
 * answer never clears it, so one true among all listeners is enough. Listeners of other types
 * throw ClassCastException.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Asks each listener whether it tells the user about a revoked VPN itself; shown is set when one
 * does, and NetworkChangeMonitor then posts no notification of its own.
 */
public final class RevokeCheck implements Acceptor {
    public final AtomicBoolean shown;
    public final int kind;

    public RevokeCheck(AtomicBoolean shown, int kind) {
        this.shown = shown;
        this.kind = kind;
    }

    @Override
    public final void accept(Object listener) {
        if (((StateListener) listener).handleInterruptedError()) {
            shown.set(true);
        }
    }
}
