/*
 * run delegates to runner.wrapper, which it reads when run is called, not at construction, so it
 * runs whatever wrapper the runner holds at that moment.
 */
package unnamed;

/**
 * The block a work launch runs: the runner's worker.
 */
public final class RunnerBlock implements Runnable {
    public final WorkRunner runner;
    public final Object continuation;
    public final int kind;

    public RunnerBlock(WorkRunner runner, Object continuation, int kind) {
        this.runner = runner;
        this.continuation = continuation;
        this.kind = kind;
    }

    @Override
    public final void run() {
        runner.wrapper.run();
    }
}
