package unnamed;

/**
 * Two roles. A server of the engine's directory or connected-server report: country (first), city
 * (second), number, whether public, self-hosted flag and display name; toString gives its label.
 * And a task result (Play Core / GMS Task): complete with a result or an exception, then each
 * listener is called once.
 */
public final class ServerInfo {

    // server
    public String first;
    public String second;
    public int num;
    public boolean isPublic;
    public boolean selfHosted;
    public String displayName;

    // task
    public final Object lock = new Object();
    public boolean complete;
    public Object result;
    public Exception exception;
    public final ListenerQueue listeners = new ListenerQueue();
    public final ListenerQueue d = listeners;

    public ServerInfo() {
    }

    public ServerInfo(String country, String city, int num, boolean isPublic) {
        this.first = country;
        this.second = city;
        this.num = num;
        this.isPublic = isPublic;
    }

    /** The server label: the display name if set, else city and country ("new york, US #3"). */
    @Override
    public String toString() {
        if (displayName != null && displayName.length() != 0) {
            return displayName;
        }
        StringBuilder label = new StringBuilder();
        if (second != null && second.length() != 0) {
            label.append(second.replace('_', ' ')).append(", ");
        }
        label.append(first == null ? "" : first.toUpperCase(java.util.Locale.ROOT));
        if (num != 0) {
            label.append(" #").append(num);
        }
        return label.toString();
    }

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

    public final Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    /** Completes the task with a null result. */
    public final void complete() {
        synchronized (lock) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            result = null;
        }
        listeners.flush(this);
    }

    public final void addListener(TaskFinishedListener listener) {
        listeners.f(new ExecutorTaskCallback(Runnable::run, listener));
        i();
    }

    /** Calls the listeners if the task is already complete. */
    public final void i() {
        synchronized (lock) {
            if (!complete) {
                return;
            }
        }
        listeners.flush(this);
    }
}
