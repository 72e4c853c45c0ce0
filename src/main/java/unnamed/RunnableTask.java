package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.work.impl.WorkDatabase;

import com.zaldera.speedifyandroid.ZalderaUI;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

/**
 * One Runnable whose kind selects what run does. first, second and third are cast to a different
 * type for each kind.
 */
public final class RunnableTask implements Runnable
{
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
     * The multiHandler argument is not stored; this always builds a kind 1 task.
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
                final WorkController controller = (WorkController)this.third;
                final WorkDao dao = database.w();
                // Cancels every id the query returns for the given name. An empty result cancels
                // nothing.
                for (final String id : (List<String>)ObjectsUtil.query(dao.database, true, false, new QueryCallback(name, 9))) {
                    BroadcastUtil.cancel(controller, id);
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
                    final TransportBackend backend = scheduler.backendRegistry.get(backendName);
                    if (backend == null) {
                        final String string = "Transport backend '" + backendName + "' is not registered";
                        logger.warning(string);
                        new IllegalArgumentException(string);
                    }
                    else {
                        // The event is decorated by the backend before it is handed to the guard.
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
                final LoadCallback callback = (LoadCallback)this.second;
                final ThreadPoolExecutor executor = (ThreadPoolExecutor)this.third;
                try {
                    final FontConfig config = ContextHelpers.findFontConfig(fontLoader.context);
                    if (config == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    final FontRequestLoader requestLoader = (FontRequestLoader)config.loader;
                    // The executor is set under the loader's lock before load starts, so the load
                    // callback sees it.
                    synchronized (requestLoader.lock) {
                        requestLoader.executor = executor;
                    }
                    ((FontLoader)config.loader).load(new ExecutorLoadCallback(callback, executor));
                }
                catch (Throwable t) {
                    // On any failure the callback is told and the executor is shut down, so it is
                    // not left running.
                    callback.onFailed(t);
                    executor.shutdown();
                }
                return;
            }
            case 3: {
                final AtomicBoolean cancelled = (AtomicBoolean)this.first;
                final SettableResult result = (SettableResult)this.second;
                final ThrowingRunnable action = (ThrowingRunnable)this.third;
                // A task that is already cancelled leaves the result untouched. A successful
                // action completes it with null.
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
                // Defaults to true, so an interrupted or failed wait still asks for a reschedule.
                boolean reschedule = true;
                try {
                    reschedule = (Boolean)outcome.future.get();
                }
                catch (InterruptedException | ExecutionException ex) {
                    // a failed wait keeps the default of rescheduling
                }
                synchronized (processor.lock) {
                    final WorkId id = SharedUtils.idOf(runner.spec);
                    final String workSpecId = id.workSpecId;
                    // Removes the runner only if it is still the one mapped to this id, so a newer
                    // runner for the same id stays registered.
                    if (processor.findRunner(workSpecId) == runner) {
                        processor.removeRunner(workSpecId);
                    }
                    WorkLogger.get().debug(WorkProcessor.TAG, WorkProcessor.class.getSimpleName() + " " + workSpecId + " executed; reschedule = " + reschedule);
                    // Listeners are notified while the processor lock is held.
                    final ArrayList listeners = processor.listeners;
                    final int size = listeners.size();
                    for (int index = 0; index < size; index++) {
                        ((ExecutionListener)listeners.get(index)).onExecuted(id, reschedule);
                    }
                }
                return;
            }
            case 5: {
                final StartUpConfig config = (StartUpConfig)this.first;
                final ZalderaUI ui = (ZalderaUI)this.second;
                final Context context = (Context)this.third;
                WebView.getWebViewClassLoader();
                if (WebViewFeatures.STARTUP.isSupported()) {
                    WebViewStartup.INSTANCE.startUp(config, ui);
                }
                else if (WebViewFeatures.ASYNC_STARTUP.isSupported()) {
                    WebViewStartup.INSTANCE.startUpAsync(config, new CallbackRunnable(19, ui));
                }
                else {
                    // Fallback path: reading the default user agent forces WebView initialization
                    // on this thread before the UI is told via the main looper.
                    WebSettings.getDefaultUserAgent(context.getApplicationContext());
                    final Looper mainLooper = Looper.getMainLooper();
                    new Handler(mainLooper).post(new UiRunnable(ui, 3));
                }
                return;
            }
            case 6: {
                final ProcessorHandle handle = (ProcessorHandle)this.first;
                final StartToken token = (StartToken)this.second;
                final WorkProcessor processor = (WorkProcessor)handle.processor;
                final WorkId id = token.id;
                final String workSpecId = id.workSpecId;
                final ArrayList tags = new ArrayList<>();
                final WorkSpecRecord spec = (WorkSpecRecord)processor.database.n(new SpecLookup(processor, tags, workSpecId));
                // A missing spec is reported through the callback rather than thrown.
                if (spec == null) {
                    WorkLogger.get().warning(WorkProcessor.TAG, "Didn't find WorkSpec for id " + id);
                    ((WorkExecutor)processor.taskExecutor.executor).execute(new ProcessorCallback(processor, 5, id));
                }
                else {
                    synchronized (processor.lock) {
                        boolean running;
                        // The lock is reentrant, so this nested acquire on the same lock does not
                        // block.
                        synchronized (processor.lock) {
                            running = processor.findRunner(workSpecId) != null;
                        }
                        if (running) {
                            final Set tokens = (Set)processor.tokensById.get(workSpecId);
                            // The same generation joins the running work by adding its token. A
                            // different generation is reported through the callback instead of
                            // starting a second runner.
                            if (((StartToken)tokens.iterator().next()).id.generation == id.generation) {
                                tokens.add(token);
                                WorkLogger.get().debug(WorkProcessor.TAG, "Work " + id + " is already enqueued for processing");
                            }
                            else {
                                ((WorkExecutor)processor.taskExecutor.executor).execute(new ProcessorCallback(processor, 5, id));
                            }
                            return;
                        }
                        // A stored spec from another generation is not started.
                        if (spec.generation != id.generation) {
                            ((WorkExecutor)processor.taskExecutor.executor).execute(new ProcessorCallback(processor, 5, id));
                            return;
                        }
                        final Context appContext = processor.appContext;
                        final WorkConfig config = processor.config;
                        final TaskExecutor taskExecutor = processor.taskExecutor;
                        final WorkDatabase database = processor.database;
                        final RunnerParams params = new RunnerParams();
                        params.config = config;
                        params.taskExecutor = taskExecutor;
                        params.processor = processor;
                        params.database = database;
                        params.spec = spec;
                        params.tags = tags;
                        params.appContext = appContext.getApplicationContext();
                        final WorkRunner runner = new WorkRunner(params);
                        final TaskDispatcher dispatcher = (TaskDispatcher)runner.taskExecutor.dispatcher;
                        final JobToken job = new JobToken(null);
                        final TaskContext taskContext = SharedUtils.combine(dispatcher, job);
                        final RunnerBlock block = new RunnerBlock(runner, null, 1);
                        final StartMode mode = StartMode.DEFAULT;
                        final FutureHolder launched = FutureUtils.launch(new DeferredCall(taskContext, mode, block, 1));
                        final RunnableTask onDone = new RunnableTask(processor, launched, runner, 4);
                        final WorkExecutor executor = (WorkExecutor)processor.taskExecutor.executor;
                        // The completion task takes processor.lock, so it cannot run its cleanup
                        // until the runner and tokens below are recorded.
                        launched.future.addListener(onDone, executor);
                        processor.runners.put(workSpecId, runner);
                        final HashSet started = new HashSet<>();
                        started.add(token);
                        processor.tokensById.put(workSpecId, started);
                    }
                    WorkLogger.get().debug(WorkProcessor.TAG, WorkProcessor.class.getSimpleName() + ": processing " + id);
                }
                return;
            }
            default: {
                // Like kind 3, except the result is set to the supplier's value.
                final AtomicBoolean cancelled = (AtomicBoolean)this.first;
                final SettableResult result = (SettableResult)this.second;
                final ThrowingSupplier supplier = (ThrowingSupplier)this.third;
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
