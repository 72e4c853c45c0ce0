/*
 * Wraps the WorkerWrapper of WorkManager for one spec. The constructor copies the spec and the
 * executor from params and builds the wrapper from the same params, with the processor passed as
 * the wrapper's foreground processor.
 */
package unnamed;

import androidx.work.impl.WorkerWrapper;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

/**
 * Runs one work spec through WorkManager's WorkerWrapper; its future tells whether to reschedule.
 */
public final class WorkRunner {
    public final WorkSpec spec;
    public final TaskExecutor taskExecutor;
    public final WorkerWrapper wrapper;

    public WorkRunner(RunnerParams params) {
        this.spec = params.spec;
        this.taskExecutor = params.taskExecutor;
        this.wrapper = new WorkerWrapper.Builder(params.appContext, params.config, params.taskExecutor, params.processor,
                params.database, params.spec, params.tags).build();
    }
}
