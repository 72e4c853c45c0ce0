package unnamed;

public final class OnceRunnable implements Runnable {
    public boolean done;
    public final androidx.lifecycle.a task;
    public final RecordEntry target;

    public OnceRunnable(androidx.lifecycle.a task, RecordEntry target) {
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
        this.task.d(this.target);
        // Set only after d returns, so if d throws, the next run calls it again.
        this.done = true;
    }
}
