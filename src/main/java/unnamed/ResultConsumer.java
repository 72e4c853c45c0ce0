/*
 * Handles one callback value in one of two ways, chosen by mode. In mode 0 it lists the registry
 * held in target while holding that registry's lock, then returns UnitValue.INSTANCE only if the
 * list is empty. In any other mode it casts the argument to Throwable, passes it to the error sink
 * held in target and returns UnitValue.INSTANCE.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

public final class ResultConsumer extends AbstractHandler implements ValueCallback {

    /**
     * The first seven arguments go unchanged to AbstractHandler, and mode is fixed here for the
     * life of the object.
     */
    public ResultConsumer(int kind, Object receiver, Class owner, String name, String signature, int flags, int extraFlags, int mode) {
        super(kind, receiver, owner, name, signature, flags, extraFlags);

        this.mode = mode;
    }

    public final int mode;

    // mode 0 walks the registry held in target, any other mode forwards the error to it
    @Override
    public final Object invoke(Object obj) {

        switch (mode) {
            case 0:
                {
                    final LockedRegistry registry = (LockedRegistry) target;
                    final ReentrantLock lock = registry.lock;
                    final Iterable iterable;

                    // Only the listing of bags.values() runs under the lock, and the finally block
                    // releases it even if listing throws.
                    lock.lock();
                    try {
                        iterable = CollectionUtils.toList(
                                registry.bags.values()
                        );
                    } finally {
                        lock.unlock();
                    }

                    Iterator iterator = iterable.iterator();
                    if (iterator.hasNext()) {
                        Task task = (Task) iterator.next();
                        task.getClass();
                        // a registered task always ends in a NullPointerException
                        throw null;
                    }

                    // Reached only when the registry held no bags, for example an empty map.
                    return UnitValue.INSTANCE;
                }
            default:
                {
                    // If obj is not a Throwable, the cast throws ClassCastException before the
                    // sink is called.
                    final Throwable error = (Throwable) obj;
                    ErrorSink sink = (ErrorSink) target;
                    sink.handleError(error);
                    return UnitValue.INSTANCE;
                }
        }
    }
}
