/*
 * Bookkeeping for started WorkManager work. Runners and start tokens are keyed by work spec id and
 * guarded by lock. Callers of findRunner and removeRunner must hold that lock, because the
 * HashMaps are not synchronized. Foreground execution is not offered: startForeground only logs.
 */
package unnamed;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.ForegroundInfo;
import androidx.work.Logger;
import androidx.work.impl.ExecutionListener;
import androidx.work.impl.StartStopToken;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.foreground.ForegroundProcessor;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * WorkManager's processor of started work: the runner and start tokens per work spec id, and the
 * listeners told when a runner has executed (RunnableTask kinds 4 and 6 start and finish runners).
 */
public final class WorkProcessor implements ForegroundProcessor {
    public static final String TAG = Logger.tagWithPrefix("Processor");

    public final Object lock = new Object();
    public final Context appContext;
    public final Configuration config;
    public final TaskExecutor taskExecutor;
    public final WorkDatabase database;
    public final Map<String, WorkRunner> runners = new HashMap<>();
    public final Map<String, Set<StartStopToken>> tokensById = new HashMap<>();
    public final ArrayList<ExecutionListener> listeners = new ArrayList<>();

    public WorkProcessor(Context appContext, Configuration config, TaskExecutor taskExecutor, WorkDatabase database) {
        this.appContext = appContext;
        this.config = config;
        this.taskExecutor = taskExecutor;
        this.database = database;
    }

    /** The runner of this work spec id, or null; callers hold lock. */
    public final WorkRunner findRunner(String workSpecId) {
        return runners.get(workSpecId);
    }

    /** Forgets the runner and start tokens of this work spec id; callers hold lock. */
    public final void removeRunner(String workSpecId) {
        // Both entries for the id go together; an id that has no entry is a no-op for each map.
        runners.remove(workSpecId);
        tokensById.remove(workSpecId);
    }

    @Override
    public final void startForeground(String workSpecId, ForegroundInfo foregroundInfo) {
        // The ForegroundInfo is not used; only a warning naming the work spec id is logged.
        Logger.get().warning(TAG, "Foreground execution is not available for " + workSpecId);
    }
}
