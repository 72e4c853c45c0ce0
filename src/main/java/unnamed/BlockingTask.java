/*
 * Wraps a plain Runnable as a QueuedTask that also carries a submission time and a blocking flag.
 * Running the task just runs the wrapped Runnable.
 */
package unnamed;

public final class BlockingTask extends QueuedTask
{
    public final Runnable task;

    public BlockingTask(final Runnable task, final long submissionTime, final boolean blocking) {
        super(submissionTime, blocking);
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.run();
    }

    @Override
    public final String toString() {
        final StringBuilder builder = new StringBuilder().append("Task[").append(this.task.getClass().getSimpleName()).append('@');
        // Builds the form Task[Name@hash, time, Blocking or Non-blocking]. Name is the wrapped
        // Runnable's simple class name and hash comes from ConcurrencyUtils.identityHashHex.
        return builder.append(ConcurrencyUtils.identityHashHex(this.task)).append(", ").append(this.submissionTime).append(", ").append(this.blocking ? "Blocking" : "Non-blocking").append(']').toString();
    }
}
