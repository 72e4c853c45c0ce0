package unnamed;

/**
 * Controls a Task to be handled directly.
 */
public final class TaskCompletionSource {
    public final ServerInfo task = new ServerInfo();

    /**
     * Sets the given exception as the result of the ServerInfo.
     *
     * @param exception The exception to use as the result.
     */
    public final void setException(Exception exception) {
        ServerInfo task = this.task;
        task.getClass();
        StringUtil.checkNotNull(exception, "Exception must not be null");
        // The first completion wins. A later exception is dropped without any signal to the
        // caller.
        synchronized (task.lock) {
            if (task.complete) {
                return;
            }
            task.complete = true;
            task.exception = exception;
        }
        task.listeners.flush(task);
    }

    /**
     * Sets the given result as the result of the ServerInfo, unless it is already complete.
     *
     * @param result The result to use.
     */
    public final boolean trySetResult(Object result) {
        ServerInfo task = this.task;
        synchronized (task.lock) {
            if (task.complete) {
                // False tells the caller that an earlier result or exception is kept.
                return false;
            }
            task.complete = true;
            task.result = result;
        }
        task.listeners.flush(task);
        return true;
    }
}
