package unnamed;

public final class OnceRunnable implements Runnable {
    public boolean done;
    public final androidx.lifecycle.LifecycleRegistry task;
    public final androidx.lifecycle.Lifecycle.Event target;

    public OnceRunnable(androidx.lifecycle.LifecycleRegistry task, androidx.lifecycle.Lifecycle.Event target) {
        // getClass() on each argument fails fast with a NullPointerException on null.
        task.getClass();
        target.getClass();
        this.task = task;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.done) {
            return;
        }
        this.task.handleLifecycleEvent(this.target);
        // Set only after handleLifecycleEvent returns, so if it throws, the next run calls it again.
        this.done = true;
    }
}
