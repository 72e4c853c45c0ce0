/*
 * Runnable base that calls execute() and sends any Exception it throws to an optional
 * TaskCompletionSource, so the failure completes that task instead of escaping run().
 */
package unnamed;

public abstract class CallbackRunnable implements Runnable {
    public final TaskCompletionSource callback; // may be null

    public CallbackRunnable(TaskCompletionSource callback) {
        this.callback = callback;
    }

    public CallbackRunnable() {
        this.callback = null;
    }

    @Override
    public final void run() {
        try {
            execute();
        } catch (Exception e) {
            TaskCompletionSource callback = this.callback;
            if (callback != null) {
                callback.setException(e);
            }
        }
    }

    public abstract void execute();
}
