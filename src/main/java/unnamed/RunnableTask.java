/*
 * Packs several unrelated background jobs into one Runnable class. The kind field picks the job,
 * and the first, second and third fields hold its arguments, cast to the right types inside run().
 * The jobs are: cancelling unfinished work by name, scheduling a transport event, loading emoji
 * font metadata, completing a future from a Runnable or Supplier, starting a work runner, handling
 * that runner's completion, and starting WebView. Kind 6 creates a kind 4 task itself and attaches
 * it to the launched runner's future.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.util.Supplier;
import androidx.emoji2.text.EmojiCompat;
import androidx.work.impl.ExecutionListener;
import androidx.work.impl.StartStopToken;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkGenerationalId;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.model.WorkSpecDao;
import androidx.work.impl.model.WorkSpecKt;
import androidx.work.impl.utils.CancelWorkRunnable;

import com.zaldera.speedifyandroid.ZalderaUI;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

public final class RunnableTask implements Runnable
{
    /**
     * Selects the case in run(). Any value from 0 to 6 has its own case, and every other value
     * runs the Supplier job in the default case.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public RunnableTask(final Object first, final Object second, final Object third, final int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Fixes kind to 1 and stores the scheduler, context and event in that order.
     */
    public RunnableTask(final EventScheduler scheduler, final TransportContext context, final MultiHandler multiHandler, final TransportEvent event) {
        this.kind = 1;
        this.first = scheduler;
        this.second = context;
        this.third = event;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                final WorkDatabase database = (WorkDatabase)this.first;
                final String name = (String)this.second;
                final WorkManagerImpl controller = (WorkManagerImpl)this.third;
                final WorkSpecDao dao = database.workSpecDao();
                // Each unfinished work item with this name is cancelled by its id, one after
                // another on the current thread.
                for (final String id : dao.getUnfinishedWorkWithName(name)) {
                    CancelWorkRunnable.forId(UUID.fromString(id), controller).run();
                }
                return;
            }
            case 1: {
                final EventScheduler scheduler = (EventScheduler)this.first;
                final TransportContext transportContext = (TransportContext)this.second;
                final String backendName = transportContext.backendName;
                final TransportEvent event = (TransportEvent)this.third;
                final Logger logger = EventScheduler.LOGGER;
                try {
                    // A backend name that has no registered backend is logged as a warning, and
                    // the event is not scheduled.
                    final TransportBackend backend = scheduler.backendRegistry.get(backendName);
                    if (backend == null) {
                        final String string = "Transport backend '" + backendName + "' is not registered";
                        logger.warning(string);
                        new IllegalArgumentException(string);
                    }
                    else {
                        // The backend decorates the event first, and the decorated result is what
                        // gets scheduled through the guard's critical section.
                        final TransportEvent decorated = ((DefaultBackend)backend).decorate(event);
                        scheduler.guard.runCritical(new DeferredCall(scheduler, transportContext, decorated, 0));
                    }
                }
                catch (Exception ex) {
                    logger.warning("Error scheduling event " + ex.getMessage());
                }
                return;
            }
            case 2: {
                final EmojiFontLoader fontLoader = (EmojiFontLoader)this.first;
                final EmojiCompat.MetadataRepoLoaderCallback callback = (EmojiCompat.MetadataRepoLoaderCallback)this.second;
                final ThreadPoolExecutor executor = (ThreadPoolExecutor)this.third;
                try {
                    // A null config means no font provider was found. The exception thrown here
                    // falls into the catch below, which reports it to the callback.
                    final FontConfig config = FontConfig.findFontConfig(fontLoader.context);
                    if (config == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    config.setLoadingExecutor(executor);
                    ((EmojiCompat.MetadataRepoLoader)config.loader).load(new ExecutorLoadCallback(callback, executor));
                }
                catch (Throwable t) {
                    // On any failure the callback is told first, and then the executor is shut
                    // down.
                    callback.onFailed(t);
                    executor.shutdown();
                }
                return;
            }
            case 3: {
                final AtomicBoolean cancelled = (AtomicBoolean)this.first;
                final CallbackToFutureAdapter.Completer result = (CallbackToFutureAdapter.Completer)this.second;
                final Runnable action = (Runnable)this.third;
                // If the cancel flag is set, the action is skipped and the completer is left
                // untouched. Otherwise the completer gets null on success, or the throwable on
                // failure.
                if (!cancelled.get()) {
                    try {
                        action.run();
                        result.set(null);
                    }
                    catch (Throwable t) {
                        result.setException(t);
                    }
                }
                return;
            }
            case 4: {
                final WorkProcessor processor = (WorkProcessor)this.first;
                final FutureHolder outcome = (FutureHolder)this.second;
                final WorkRunner runner = (WorkRunner)this.third;
                // Defaults to true, so an interrupted or failed wait still reports that the work
                // should be rescheduled.
                boolean reschedule = true;
                try {
                    reschedule = outcome.future.get();
                }
                catch (InterruptedException | ExecutionException ex) {
                    // a failed wait keeps the default of rescheduling
                }
                synchronized (processor.lock) {
                    final WorkGenerationalId id = WorkSpecKt.generationalId(runner.spec);
                    final String workSpecId = id.getWorkSpecId();
                    // The runner is removed only if it is still the one registered under this id.
                    // A runner that replaced it is left in place.
                    if (processor.findRunner(workSpecId) == runner) {
                        processor.removeRunner(workSpecId);
                    }
                    androidx.work.Logger.get().debug(WorkProcessor.TAG, WorkProcessor.class.getSimpleName() + " " + workSpecId + " executed; reschedule = " + reschedule);
                    final ArrayList<ExecutionListener> listeners = processor.listeners;
                    final int size = listeners.size();
                    // Listeners are notified while the lock is still held. Each gets the
                    // generational id and the reschedule flag.
                    for (int index = 0; index < size; index++) {
                        listeners.get(index).onExecuted(id, reschedule);
                    }
                }
                return;
            }
            case 5: {
                final ExecutorWrapper config = (ExecutorWrapper)this.first;
                final ZalderaUI ui = (ZalderaUI)this.second;
                final Context context = (Context)this.third;
                WebView.getWebViewClassLoader();
                // Takes the first supported path: full startup; else async startup with a kind 3
                // UiTaskRunnable as its callback; else it fetches the default user agent and posts
                // that same runnable to the main looper.
                if (WebViewFeatures.STARTUP.isSupported()) {
                    WebViewStartup.INSTANCE.startUp(config, ui);
                }
                else if (WebViewFeatures.ASYNC_STARTUP.isSupported()) {
                    WebViewStartup.INSTANCE.startUpAsync(config, new UiTaskRunnable(ui, 3));
                }
                else {
                    WebSettings.getDefaultUserAgent(context.getApplicationContext());
                    new Handler(Looper.getMainLooper()).post(new UiTaskRunnable(ui, 3));
                }
                return;
            }
            case 6: {
                final ProcessorHandle handle = (ProcessorHandle)this.first;
                final StartStopToken token = (StartStopToken)this.second;
                final WorkProcessor processor = handle.processor;
                final WorkGenerationalId id = token.getId();
                final String workSpecId = id.getWorkSpecId();
                final ArrayList tags = new ArrayList<>();
                // The spec is looked up inside a database transaction. The tags list passed to the
                // lookup is later handed to the new runner.
                final WorkSpec spec = processor.database.runInTransaction(new SpecLookup(processor, tags, workSpecId));
                // A missing spec is reported on the main thread through a kind 5 ProcessorCallback
                // for this id, and nothing is started.
                if (spec == null) {
                    androidx.work.Logger.get().warning(WorkProcessor.TAG, "Didn't find WorkSpec for id " + id);
                    processor.taskExecutor.getMainThreadExecutor().execute(new ProcessorCallback(processor, 5, id));
                }
                else {
                    synchronized (processor.lock) {
                        boolean running;
                        // Java monitors are reentrant, so taking processor.lock again here, while
                        // already holding it, does not block.
                        synchronized (processor.lock) {
                            running = processor.findRunner(workSpecId) != null;
                        }
                        if (running) {
                            final Set<StartStopToken> tokens = processor.tokensById.get(workSpecId);
                            // The generation is compared against the first token in the set. On a
                            // match, the token joins the existing runner's set; on a mismatch, a
                            // kind 5 callback reports it and nothing is started.
                            if (tokens.iterator().next().getId().getGeneration() == id.getGeneration()) {
                                tokens.add(token);
                                androidx.work.Logger.get().debug(WorkProcessor.TAG, "Work " + id + " is already enqueued for processing");
                            }
                            else {
                                processor.taskExecutor.getMainThreadExecutor().execute(new ProcessorCallback(processor, 5, id));
                            }
                            return;
                        }
                        // A stored spec whose generation differs from the token's is reported
                        // through the same callback and is not run.
                        if (spec.getGeneration() != id.getGeneration()) {
                            processor.taskExecutor.getMainThreadExecutor().execute(new ProcessorCallback(processor, 5, id));
                            return;
                        }
                        final RunnerParams params = new RunnerParams();
                        params.config = processor.config;
                        params.taskExecutor = processor.taskExecutor;
                        params.processor = processor;
                        params.database = processor.database;
                        params.spec = spec;
                        params.tags = tags;
                        params.appContext = processor.appContext.getApplicationContext();
                        final WorkRunner runner = new WorkRunner(params);
                        final CoroutineDispatcher dispatcher = runner.taskExecutor.getTaskCoroutineDispatcher();
                        // A fresh Job combined with the task dispatcher gives this runner its own
                        // coroutine context.
                        final Job job = JobKt.Job(null);
                        final CoroutineContext taskContext = dispatcher.plus(job);
                        final RunnerBlock block = new RunnerBlock(runner, null, 1);
                        // Launches the runner block in that context. When the future completes, a
                        // kind 4 RunnableTask runs on the main thread to remove the runner and
                        // notify listeners.
                        final FutureHolder launched = FutureUtils.launch(new DeferredCall(taskContext, CoroutineStart.DEFAULT, block, 1));
                        final RunnableTask onDone = new RunnableTask(processor, launched, runner, 4);
                        final Executor executor = processor.taskExecutor.getMainThreadExecutor();
                        launched.future.addListener(onDone, executor);
                        // The runner and a new token set holding only this token are registered
                        // under the lock. A later start for the same id then finds the running
                        // runner.
                        processor.runners.put(workSpecId, runner);
                        final HashSet started = new HashSet<>();
                        started.add(token);
                        processor.tokensById.put(workSpecId, started);
                    }
                    androidx.work.Logger.get().debug(WorkProcessor.TAG, WorkProcessor.class.getSimpleName() + ": processing " + id);
                }
                return;
            }
            default: {
                final AtomicBoolean cancelled = (AtomicBoolean)this.first;
                final CallbackToFutureAdapter.Completer result = (CallbackToFutureAdapter.Completer)this.second;
                final Supplier supplier = (Supplier)this.third;
                // Same as kind 3, except that the completer is given the supplier's value instead
                // of null.
                if (!cancelled.get()) {
                    try {
                        result.set(supplier.get());
                    }
                    catch (Throwable t) {
                        result.setException(t);
                    }
                }
                return;
            }
        }
    }
}
