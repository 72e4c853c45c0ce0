/*
 * The server fields and the task fields are independent of each other. The task fields complete,
 * result and exception change only under lock. complete() sets complete once and then flushes
 * listeners with this task after leaving the lock. addListener queues a callback and flushes at
 * once when the task is already complete, so a listener added late still runs. getResult throws
 * IllegalStateException before completion, and wraps a stored exception in a RuntimeException.
 */
package unnamed;

/**
 * Two roles. A server of the engine's directory or connected-server report: its country, city,
 * number, whether private, self-hosted flag and display name; toString gives its label.
 * And a task result (Play Core / GMS Task): complete with a result or an exception, then each
 * listener is called once.
 */
public final class ServerInfo {

    // server
    public String country;
    public String city;
    public int num;
    public boolean isPrivate;
    public boolean selfHosted;
    public String displayName;

    // task
    public final Object lock = new Object();
    public boolean complete;
    public Object result;
    public Exception exception;
    public final ListenerQueue listeners = new ListenerQueue();

    public ServerInfo() {
    }

    public ServerInfo(String country, String city, int num, boolean isPrivate) {
        this.country = country;
        this.city = city;
        this.num = num;
        this.isPrivate = isPrivate;
    }

    /** The server label: the display name if set, else city and country ("new york, US #3"). */
    @Override
    public String toString() {
        // An empty displayName counts as unset.
        if (displayName != null && displayName.length() != 0) {
            return displayName;
        }
        StringBuilder label = new StringBuilder();
        if (city != null && city.length() != 0) {
            // Underscores become spaces: city "new_york", country "us" and num 3 give "new york,
            // US #3". A num of 0 drops the "#" part, and a null city and null country give an
            // empty string.
            label.append(city.replace('_', ' ')).append(", ");
        }
        label.append(country == null ? "" : country.toUpperCase(java.util.Locale.ROOT));
        if (num != 0) {
            label.append(" #").append(num);
        }
        return label.toString();
    }

    /**
     * False both before completion and after completion with an exception.
     */
    public final boolean isSuccessful() {
        synchronized (lock) {
            return complete && exception == null;
        }
    }

    public final Object getResult() {
        synchronized (lock) {
            if (!complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (exception != null) {
                throw new RuntimeException(exception);
            }
            return result;
        }
    }

    /**
     * Null both while the task is incomplete and after a successful completion.
     */
    public final Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    /** Completes the task with a null result. */
    public final void complete() {
        synchronized (lock) {
            // A second complete() throws, so the task completes at most once.
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            result = null;
        }
        // Flushing after the synchronized block keeps listener code from running while lock is
        // held.
        listeners.flush(this);
    }

    public final void addListener(TaskFinishedListener listener) {
        // Runnable::run is a direct executor: anything handed to it runs at once on the calling
        // thread.
        listeners.add(new ExecutorTaskCallback(Runnable::run, listener));
        flushIfComplete();
    }

    /** Calls the listeners if the task is already complete. */
    public final void flushIfComplete() {
        synchronized (lock) {
            // Not complete yet: the listener stays queued until complete() flushes it.
            if (!complete) {
                return;
            }
        }
        listeners.flush(this);
    }
}
