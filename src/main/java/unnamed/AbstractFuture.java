/*
 * Implements a single-assignment future whose result can be waited for or observed through
 * listeners. A value is installed by compare-and-set on the volatile value field, after which
 * complete wakes threads blocked in get and runs each queued listener once on its executor.
 * addListener and complete share the future's monitor, so a listener is either queued before
 * completion or run directly, never lost or run twice. Every change of value must be followed by
 * complete, because waiters sleep on the monitor rather than on the field.
 */
package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * A future whose value is set once by compare-and-set (ATOMIC_HELPER.casValue) and published by
 * complete(), which wakes the threads waiting in get() and runs the listeners. value is null while
 * pending, a FutureRunnable while it waits for another future, and once done the result (NULL for
 * a null result), a FailureHolder or a CancelledHolder.
 */
public abstract class AbstractFuture implements ListenableFuture {
    /** Stands for a null result. */
    public static final Object NULL = new Object();
    /**
     * One shared helper serves every future; the field updater it holds is static.
     */
    public static final AtomicHelper ATOMIC_HELPER = new AtomicHelper();

    /**
     * Volatile so isDone on any thread sees a value set by another thread's compare-and-set.
     */
    public volatile Object value;
    /**
     * Pairs of [runnable, executor], guarded by the future's monitor.
     */
    private final List<Object[]> listeners = new ArrayList<>();

    /** Sets a future's value atomically. */
    public static final class AtomicHelper {
        /**
         * Reflective updater bound to the field named "value"; that field must stay a volatile
         * Object of that name.
         */
        private static final AtomicReferenceFieldUpdater<AbstractFuture, Object> VALUE =
                AtomicReferenceFieldUpdater.newUpdater(AbstractFuture.class, Object.class, "value");

        public boolean casValue(AbstractFuture future, Object expect, Object update) {
            // True only when the value was still expect, so of two racing setters exactly one
            // wins.
            return VALUE.compareAndSet(future, expect, update);
        }
    }

    /** Wakes the waiting threads and runs the listeners once the value is set. */
    public static void complete(AbstractFuture future) {
        List<Object[]> toRun;
        synchronized (future) {
            // notifyAll must run under the monitor; waiters in get re-check isDone when they wake.
            future.notifyAll();
            toRun = new ArrayList<>(future.listeners);
            // Clearing under the lock means a later complete finds nothing to run again.
            future.listeners.clear();
        }
        // Listeners run outside the monitor, so one that blocks or calls back into this future
        // does not hold the lock.
        for (Object[] listener : toRun) {
            ((Executor) listener[1]).execute((Runnable) listener[0]);
        }
    }

    private static boolean isDoneValue(Object value) {
        // A FutureRunnable means the value is still being taken from another future, so it counts
        // as pending.
        return value != null && !(value instanceof FutureRunnable);
    }

    @Override
    public boolean isDone() {
        return isDoneValue(value);
    }

    @Override
    public boolean isCancelled() {
        return value instanceof CancelledHolder;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        Object current = value;
        if (isDoneValue(current)) {
            return false;
        }
        CancelledHolder cancelled = new CancelledHolder(mayInterruptIfRunning, new CancellationException("Future.cancel() was called."));
        // Fails when another thread changed value since it was read, e.g. a result set in between;
        // cancel then reports false.
        if (!ATOMIC_HELPER.casValue(this, current, cancelled)) {
            return false;
        }
        // A future this one was waiting on is cancelled too, with the same interrupt flag.
        if (current instanceof FutureRunnable) {
            ((FutureRunnable) current).future.cancel(mayInterruptIfRunning);
        }
        complete(this);
        return true;
    }

    @Override
    public void addListener(Runnable listener, Executor executor) {
        synchronized (this) {
            // Checked under the same lock complete drains the list with, so a listener added after
            // completion runs at once below.
            if (!isDone()) {
                listeners.add(new Object[]{listener, executor});
                return;
            }
        }
        executor.execute(listener);
    }

    @Override
    public Object get() throws InterruptedException, ExecutionException {
        synchronized (this) {
            // A loop rather than a single wait guards against spurious wake-ups.
            while (!isDone()) {
                wait();
            }
        }
        return getDoneValue(value);
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        // The deadline is fixed once; e.g. a 2 SECONDS timeout woken after 0.5 s waits about 1.5 s
        // more.
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        synchronized (this) {
            while (!isDone()) {
                long remaining = deadline - System.nanoTime();
                if (remaining <= 0) {
                    // The message reads e.g. "Waited 2 seconds for " followed by this future.
                    throw new TimeoutException("Waited " + timeout + " " + unit.toString().toLowerCase() + " for " + this);
                }
                TimeUnit.NANOSECONDS.timedWait(this, remaining);
            }
        }
        return getDoneValue(value);
    }

    /**
     * A cancellation becomes a fresh CancellationException caused by the stored one, a failure an
     * ExecutionException wrapping it, and NULL turns back into null.
     */
    private static Object getDoneValue(Object value) throws ExecutionException {
        if (value instanceof CancelledHolder) {
            CancellationException cancelled = new CancellationException("Task was cancelled.");
            cancelled.initCause(((CancelledHolder) value).cause);
            throw cancelled;
        }
        if (value instanceof FailureHolder) {
            throw new ExecutionException(((FailureHolder) value).exception);
        }
        return value == NULL ? null : value;
    }
}
