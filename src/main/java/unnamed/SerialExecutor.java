/*
 * Runs submitted update tasks through one queue. submit wraps the request, adds this object as a
 * finish listener on the task's ServerInfo, queues the task and starts it only if the queue was
 * empty. onTaskFinished resets activeCount to 0 and starts the task at the head of the queue only
 * when the count was 2. As an Executor, it posts runnables to a handler built from the owner's f.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public final class SerialExecutor implements TaskFinishedListener, Executor {
    public final ArrayDeque queue;
    public int activeCount;

    public final ExecutorHandler handler;
    public final SerialExecutorOwner parent;

    public SerialExecutor(SerialExecutorOwner owner) {
        this.queue = new ArrayDeque();
        this.activeCount = 0;
        this.parent = owner;
        this.handler = new ExecutorHandler(owner.f);
    }

    public final ServerInfo submit(ThingUpdateRequest task) {
        SerialTask serialTask = new SerialTask(this, task);

        ServerInfo info = serialTask.b.a;
        info.getClass();

        ExecutorTaskCallback callback = new ExecutorTaskCallback(this, this);

        info.listeners.add(callback);

        info.flushIfComplete();

        boolean wasEmpty;
        // The empty check and the add happen under one lock, so only the submitter that found the
        // queue empty starts its task directly.
        synchronized (this.queue) {
            wasEmpty = this.queue.isEmpty();
            this.queue.add(serialTask);
        }

        if (wasEmpty) {
            serialTask.a();
        }

        return info;
    }

    @Override
    public final void execute(Runnable r) {
        this.handler.post(r);
    }

    @Override
    public final void onTaskFinished(ServerInfo task) {
        SerialTask next;

        synchronized (this.queue) {
            // The head is only peeked and not removed here; an empty queue in this state throws
            // IllegalStateException.
            if (this.activeCount == 2) {
                next = (SerialTask) this.queue.peek();
                if (next == null) {
                    throw new IllegalStateException();
                }
            } else {
                next = null;
            }
            this.activeCount = 0;
        }

        if (next != null) {
            next.a();
        }
    }

}
