/*
 * Holds one AtomicReference, starting out empty, that callers can read, set or swap atomically.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class AtomicReferenceHolder
{
    public final AtomicReference ref;

    public AtomicReferenceHolder() {
        this.ref = new AtomicReference(null);
    }
}
