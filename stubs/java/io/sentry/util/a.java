// Stands in for Sentry 8's io.sentry.util.AutoClosableReentrantLock (R8 name a), not in the served sentry 7.14.0.
package io.sentry.util;

import java.util.concurrent.locks.ReentrantLock;

/** A reentrant lock taken with e() and released with close(). */
public final class a implements AutoCloseable {
    private final ReentrantLock lock = new ReentrantLock();

    public a e() {
        lock.lock();
        return this;
    }

    @Override
    public void close() {
        lock.unlock();
    }
}
