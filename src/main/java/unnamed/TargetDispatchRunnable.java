/*
 * Gathers many unrelated deferred actions into one Runnable: billing future results and timeouts,
 * list-diff updates, a font callback, the native daemon start, work scheduling, serial and limited
 * task queues, local broadcasts, websocket setup, API connection and sign-in results, and task
 * listener delivery. The caller picks the action with kind and supplies argument and target, and
 * run() casts them to whatever that kind needs. Most kinds lock the object they were given rather
 * than anything of their own. Only kind 6 changes this runnable after construction. daemonPort is
 * a static helper for the daemon start that caches its result in UiLogs.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;
import android.webkit.WebView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.BatchingListUpdateCallback;
import androidx.work.Constraints;
import androidx.work.Logger;
import androidx.work.impl.WorkerWrapper;
import androidx.work.impl.model.WorkSpec;

import com.zaldera.speedifyandroid.R;
import com.zaldera.speedifyandroid.ZalderaUI;
import com.zaldera.speedifysdk.ContextHelpers;
import com.zaldera.speedifysdk.DaemonService;
import com.zaldera.speedifysdk.LocalBroadcastReceiver;
import com.zaldera.speedifysdk.NativeCalls;
import com.zaldera.speedifysdk.Websocket;

import java.io.File;
import java.lang.ref.Reference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.internal.InternalFutureFailureAccess;
import com.google.common.util.concurrent.internal.InternalFutures;

/**
 * One Runnable whose behaviour is chosen by kind. The types of argument and target depend on kind
 * and are cast unchecked, so a mismatch throws ClassCastException when run.
 */
public final class TargetDispatchRunnable implements Runnable {
    /**
     * What it holds depends on kind: the callback for kind 0, the Intent for kind 7, the fallback
     * Runnable (possibly null) for kind 21.
     */
    public final Object argument;
    /**
     * The object most kinds act on, such as the DaemonService for kind 3 or the WebView for kind
     * 15.
     */
    public Object target;
    /**
     * Fixed at construction. run() and toString() both switch on it.
     */
    public final int kind;

    /**
     * The flag is ignored; this constructor differs from the other only in parameter order.
     */
    public TargetDispatchRunnable(Object argument, Object target, int kind, boolean flag) {
        this.kind = kind;
        this.argument = argument;
        this.target = target;
    }

    /**
     * Takes target first and argument last. The resulting object is the same as from the
     * four-argument constructor.
     */
    public TargetDispatchRunnable(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Reads the entry for workId under processor.lock, then registers it under the dispatcher's
     * lock. The two locks are taken one after the other, never nested.
     */
    private final void publishEntry() {
        WorkSpec spec;
        // Kind 14 expects argument to be the SystemForegroundDispatcher and target the work id
        // string.
        Processor processor = ((SystemForegroundDispatcher) this.argument).workManager.processor;
        String workId = (String) this.target;
        Object lock = processor.lock;
        synchronized (lock) {
            // The wrapper lookup happens only under processor.lock. An unknown workId gives a null
            // wrapper and so a null spec.
            WorkerWrapper wrapper = processor.getWorkerWrapperUnsafe(workId);
            if (wrapper != null) {
                spec = wrapper.getWorkSpec();
            } else {
                spec = null;
            }
        }
        // Nothing is registered when no entry exists or spec.constraints equals Constraints.NONE.
        if (spec != null && !ObjectsUtil.equal(Constraints.NONE, spec.constraints)) {
            // Both maps use the same generation id, so the entry and its job replace earlier ones
            // together.
            synchronized (((SystemForegroundDispatcher) this.argument).lock) {
                ((SystemForegroundDispatcher) this.argument).workSpecById.put(MathUtils.generationId(spec), spec);
                SystemForegroundDispatcher dispatcher = (SystemForegroundDispatcher) this.argument;
                // The dispatcher itself is passed as the last argument of listen.
                // taskCoroutineDispatcher is cast to TaskDispatcher here, so any other type there
                // throws ClassCastException while the dispatcher's lock is held.
                ConstraintsTrackingJob job = WorkConstraintsTrackerKt.listen(dispatcher.constraintsTracker, spec, (TaskDispatcher) dispatcher.taskExecutor.taskCoroutineDispatcher, dispatcher);
                ((SystemForegroundDispatcher) this.argument).trackedWorkSpecs.put(MathUtils.generationId(spec), job);
            }
        }
    }

    /**
     * An exception from the task still propagates, after SerialExecutorImpl.scheduleNext() has run
     * under its lock.
     */
    private final void runSerialTask() {
        // Kind 11: argument is the task, and target is the SerialExecutorImpl whose queue it came
        // from.
        try {
            ((Runnable) this.argument).run();
        } finally {
            // the next queued task is scheduled whether or not this one failed
            synchronized (((SerialExecutorImpl) this.target).lock) {
                ((SerialExecutorImpl) this.target).scheduleNext();
            }
        }
    }

    /**
     * The listener runs while TaskListenerEntry.lock is held, so it is serialised with other code locking that
     * object.
     */
    private final void deliverEvent() {
        // Kind 24: argument is the TaskListenerEntry, and target is the TaskOutcome handed to
        // onComplete.
        synchronized (((TaskListenerEntry) this.argument).lock) {
            ((OnCompleteListener) ((TaskListenerEntry) this.argument).listener).onComplete((TaskOutcome) this.target);
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Each case reads argument and target as the types its kind expects. Only kind 6 writes a
        // field.
        switch (this.kind) {
            case 0: {
                // Kind 0: argument is a BillingOverrideCallback, and target is the future whose
                // Integer result chooses between failure, an override result and the normal flow.
                BillingOverrideCallback callback = (BillingOverrideCallback) this.argument;
                final Future future = (ListenableFuture) this.target;
                // An InternalFutureFailureAccess that reports a failure directly skips get() entirely.
                if (future instanceof InternalFutureFailureAccess) {
                    final Throwable failure = InternalFutures.tryInternalFastPathGetFailure((InternalFutureFailureAccess) future);
                    if (failure != null) {
                        callback.onFailure(failure);
                        return;
                    }
                }
                // result is assigned only on the break path. Every other way out of the retry loop
                // throws.
                Object result;
                try {
                    // Only a completed future is accepted. Otherwise the IllegalStateException
                    // reaches callback.onFailure like any other failure.
                    if (!future.isDone()) {
                        throw new IllegalStateException(EngineRegistry.formatMessage("Future was expected to be done: %s", future));
                    }
                    boolean interrupted = false;
                    // get() is retried after an interrupt, and the interrupt flag is restored
                    // afterwards. The value is not lost and the caller still sees the interrupt.
                    while (true) {
                        try {
                            result = future.get();
                            break;
                        } catch (InterruptedException ignored) {
                            interrupted = true;
                        } catch (Throwable th) {
                            // The interrupt is restored before the rethrow, so an earlier
                            // interrupt is not lost when a later get() fails. The rethrown
                            // throwable is caught by the outer handlers.
                            if (interrupted) {
                                Thread.currentThread().interrupt();
                            }
                            throw th;
                        }
                    }
                    if (interrupted) {
                        Thread.currentThread().interrupt();
                    }
                } catch (ExecutionException e) {
                    // The task's own failure is reported, not its ExecutionException wrapper.
                    callback.onFailure(e.getCause());
                    return;
                } catch (Throwable th) {
                    // Any other throwable, including the IllegalStateException above and a
                    // CancellationException from get() on a cancelled future, reaches onFailure as
                    // it is.
                    callback.onFailure(th);
                    return;
                }
                // For example, a result of 3 takes the override branch with a BillingResult
                // carrying 3, and a result of 0 runs normalFlow.
                Integer overrideValue = (Integer) result;
                int intValue = overrideValue.intValue();
                BillingClientImpl billingClient = (BillingClientImpl) callback.billingClient;
                // A positive value replaces the normal flow: the override result is logged and
                // delivered, and callback.normalFlow is not run. Zero or a negative value continues
                // normally.
                if (intValue > 0) {
                    int requestCode = callback.requestCode;
                    BillingResult billingResult = new BillingResult(intValue, "Billing override value was set by a license tester.");
                    // The event is recorded with the callback's requestCode before resultListener
                    // sees the result.
                    billingClient.reportEvent(93, requestCode, billingResult);
                    ((BillingResultListener) callback.resultListener).accept(billingResult);
                    return;
                }
                ((Runnable) callback.normalFlow).run();
                return;
            }
            case 1: {
                // Kind 1 applies a finished list diff on the thread this runs on: argument is the
                // DiffSubmission, and target is the DiffResult computed for it.
                DiffSubmission diffTask = (DiffSubmission) this.argument;
                AsyncListDiffer differ = diffTask.differ;
                // A result is applied only if no newer submission replaced it while the diff ran.
                // A stale result is dropped without touching the list.
                if (differ.maxScheduledGeneration == diffTask.generation) {
                    DiffResult diffResult = (DiffResult) this.target;
                    List newList = diffTask.newList;
                    DiffCallback updateCallback = differ.updateCallback;
                    int[] oldStatuses = diffResult.oldItemStatuses;
                    ArrayList diagonals = diffResult.diagonals;
                    // The new list is published before any update event is dispatched.
                    differ.list = newList;
                    differ.readOnlyList = Collections.unmodifiableList(newList);
                    // BatchingListUpdateCallback merges adjacent events of the same type into one
                    // call to updateCallback. The last pending event leaves only through
                    // dispatchLastEvent.
                    BatchingListUpdateCallback batching = new BatchingListUpdateCallback(updateCallback);
                    int currentSize = diffResult.oldListSize;
                    DiffCallback diffCallback = diffResult.callback;
                    ArrayDeque postponed = new ArrayDeque();
                    // newPos and oldPos are exclusive end cursors into the new and old lists, and
                    // they start at the list sizes.
                    int newPos = diffResult.newListSize;
                    // Diagonals are walked from last to first, so each change is issued at or
                    // below positions already handled and never shifts them.
                    int index = diagonals.size() - 1;
                    int oldPos = currentSize;
                    while (index >= 0) {
                        Diagonal diagonal = (Diagonal) diagonals.get(index);
                        int startX = diagonal.x;
                        int length = diagonal.size;
                        // endX and endY are one past the diagonal's last matched pair. Entries
                        // between these ends and the cursors belong to no diagonal.
                        int endX = startX + length;
                        int startY = diagonal.y;
                        int endY = startY + length;
                        // Old entries after the diagonal are walked backwards first, each becoming
                        // a removal or one end of a move.
                        while (oldPos > endX) {
                            oldPos--;
                            int status = oldStatuses[oldPos];
                            // Bits 4 and 8 mark an entry whose counterpart sits at another
                            // position. That position is stored above the low four bits, hence the
                            // shift by 4. An entry with neither bit is a plain removal here.
                            if ((status & 12) != 0) {
                                int matched = status >> 4;
                                // The false argument picks entries postponed by the new-list walk
                                // below, which adds them with false. Entries this walk adds itself
                                // use true.
                                PostponedUpdate update = DiffResult.getPostponedUpdate(postponed, matched, false);
                                if (update != null) {
                                    // Postponed entries keep their distance from the end of the
                                    // list. The walk runs back to front, so later removals and
                                    // insertions only touch lower indices and leave that distance
                                    // unchanged. currentSize - currentPos - 1 turns it back into an index:
                                    // with size 8 and a stored 2, the index is 5.
                                    int toPos = currentSize - update.currentPos - 1;
                                    batching.onMoved(oldPos, toPos);
                                    // Bit 4 also asks for a change event at the destination.
                                    if ((status & 4) != 0) {
                                        diffCallback.getChangePayload(oldPos, matched);
                                        batching.onChanged(toPos, 1, null);
                                    }
                                } else {
                                    // No counterpart has been seen yet, so this entry is postponed
                                    // with its end-relative offset until the match is reached.
                                    postponed.add(new PostponedUpdate(oldPos, currentSize - oldPos - 1, true));
                                }
                            } else {
                                // currentSize follows the size the callback sees: removals shrink
                                // it and insertions grow it.
                                batching.onRemoved(oldPos, 1);
                                currentSize--;
                            }
                        }
                        // Next, the new entries after the diagonal are walked backwards, each
                        // becoming an insertion or the other end of a move.
                        while (newPos > endY) {
                            newPos--;
                            int status = diffResult.newItemStatuses[newPos];
                            if ((status & 12) != 0) {
                                int matched = status >> 4;
                                PostponedUpdate update = DiffResult.getPostponedUpdate(postponed, matched, true);
                                if (update == null) {
                                    // Here the offset is currentSize - oldPos, without the -1,
                                    // because oldPos is an insertion point rather than the index
                                    // of an existing item. With size 8 and oldPos 5, the stored
                                    // offset is 3.
                                    postponed.add(new PostponedUpdate(newPos, currentSize - oldPos, false));
                                } else {
                                    // The source index is rebuilt from the offset the old-list
                                    // walk stored, and the item moves to oldPos, where insertions
                                    // in this gap also go.
                                    batching.onMoved(currentSize - update.currentPos - 1, oldPos);
                                    if ((status & 4) != 0) {
                                        diffCallback.getChangePayload(matched, newPos);
                                        batching.onChanged(oldPos, 1, null);
                                    }
                                }
                            } else {
                                // Insertions go at oldPos, where the old-list walk above stopped.
                                batching.onInserted(oldPos, 1);
                                currentSize++;
                            }
                        }
                        int y = startY;
                        int x = startX;
                        for (int step = 0; step < length; step++) {
                            // Inside a diagonal, only entries whose low four bits equal 2 get a
                            // change event; nothing is moved.
                            if ((oldStatuses[x] & 15) == 2) {
                                diffCallback.getChangePayload(x, y);
                                batching.onChanged(x, 1, null);
                            }
                            x++;
                            y++;
                        }
                        // The cursors move to the diagonal's start, so the walk for the next,
                        // earlier diagonal covers only the gap between the two.
                        index--;
                        newPos = startY;
                        oldPos = startX;
                    }
                    // Batched events are flushed before differ.onCurrentListChanged() runs.
                    batching.dispatchLastEvent();
                    differ.onCurrentListChanged();
                    return;
                }
                // A stale result ends here without dispatching any event or calling
                // onCurrentListChanged.
                return;
            }
            // Kind 2 hands the Typeface in argument to the FontCallback held as delegate of the
            // ResultCallback in target.
            case 2:
                ((ResourcesCompat.FontCallback) ((ResultCallback) this.target).delegate).onFontRetrieved((Typeface) this.argument);
                return;
            // Kind 3 starts the native daemon. target is the DaemonService that supplies paths and
            // state, and argument is the DaemonService used as the Context for the breadcrumb
            // broadcast.
            case 3: {
                // Label, flags and port are gathered before the start and passed to the native
                // call unchanged.
                String clientLabel = ObjectsUtil.clientLabel();
                int clientFlags = ObjectsUtil.clientFlags();
                int port = daemonPort();
                // Fetched before the start and possibly null. Only the restart event below needs
                // it.
                ZalderaClientBase client = EngineRegistry.getClient(null);
                // vpnState is read before the daemon starts, so the ContextAction below carries
                // the value from before zalderaMain.
                int vpnState = EngineRegistry.getInt(-1, "vpnState");
                File filesDir = ((DaemonService) this.target).getFilesDir();
                // Without a files directory the daemon is not started and no breadcrumb is sent.
                if (filesDir == null) {
                    DaemonService.logger.error("Android returned null for files directory");
                    return;
                }
                ClassLogger serviceLogger = DaemonService.logger;
                String absolutePath = filesDir.getAbsolutePath();
                String dataBasePath = filesDir.getAbsolutePath();
                String dataPath = ((DaemonService) this.target).getString(R.string.zaldera_data_path);
                String logBasePath = filesDir.getAbsolutePath();
                String logPath = ((DaemonService) this.target).getString(R.string.zaldera_log_path);
                int sdkInt = Build.VERSION.SDK_INT;
                serviceLogger.debug("speedifyMain(\"" + absolutePath + "\",\"" + dataBasePath + "/" + dataPath + "\",\"" + logBasePath + "/" + logPath + "\"," + Integer.toString(sdkInt) + "," + clientLabel + "," + clientFlags + "," + port + ")");
                // The debug line above mirrors these arguments; keep both in step when changing
                // either.
                int returnCode = NativeCalls.zalderaMain(filesDir.getAbsolutePath(), Messages.join(filesDir.getAbsolutePath(), "/", ((DaemonService) this.target).getString(R.string.zaldera_data_path)), Messages.join(filesDir.getAbsolutePath(), "/", ((DaemonService) this.target).getString(R.string.zaldera_log_path)), Integer.toString(sdkInt), clientLabel, clientFlags, port);
                Context context = (DaemonService) this.argument;
                // The breadcrumb is sent for every return code, before the code is inspected.
                String breadcrumb = Messages.appendNumber(returnCode, "zalderaMain returned ");
                Intent intent = BroadcastUtil.createIntent(context, "onBreadcrumb");
                intent.putExtra("category", "serviceLifetime");
                intent.putExtra("message", breadcrumb);
                intent.putExtra("level", "info");
                // Sent through the application context, so it does not depend on the service
                // context's lifetime.
                context.getApplicationContext().sendBroadcast(intent);
                // Code 0 is a successful start.
                if (returnCode == 0) {
                    DaemonService daemonService = (DaemonService) this.target;
                    // The state is changed before the foreground notification is redrawn, so the
                    // redraw reads the new value.
                    daemonService.notificationState.state = 1;
                    daemonService.updateForegroundNotification();
                    // mobileController must be set by now. A null value leads to
                    // throwUninitialized below.
                    MobileController mobileController = ((DaemonService) this.target).mobileController;
                    if (mobileController != null) {
                        mobileController.onDaemonStarted();
                        // If serviceStateDirty is still true from an earlier start, this is a
                        // restart, and the saved VPN state is queued to the client. A failure
                        // there is only logged.
                        if (EngineRegistry.getBoolean("serviceStateDirty", false) && client != null) {
                            try {
                                EventQueue eventQueue = client.listenersB;
                                ContextAction contextAction = new ContextAction(vpnState, 0);
                                eventQueue.enqueue(contextAction, false);
                            } catch (Exception e) {
                                DaemonService.logger.errorWithException("failed in OnServiceRestart", e);
                            }
                        }
                        // The flag is set after every successful start, so the next start is seen
                        // as a restart.
                        EngineRegistry.putValue(Boolean.TRUE, "serviceStateDirty");
                        return;
                    }
                    // Reached only when mobileController is null. If throwUninitialized ever
                    // returns, throw null still ends this path with a NullPointerException.
                    ObjectsUtil.throwUninitialized("mobileController");
                    throw null;
                } else if (returnCode != 8 && returnCode != 16 && returnCode != 32) {
                    // Codes 240, 255 and 48 kill the whole process. An unknown code is only logged.
                    if (returnCode == 240) {
                        serviceLogger.error("Daemon crashed, killing process");
                        android.os.Process.killProcess(android.os.Process.myPid());
                    } else if (returnCode == 255) {
                        serviceLogger.error("Daemon already exited, killing process");
                        android.os.Process.killProcess(android.os.Process.myPid());
                    } else if (returnCode != 48) {
                        serviceLogger.error("Unknown return code from daemon " + returnCode);
                    } else {
                        serviceLogger.error("Daemon is exiting but we tried to start again, something is likely hung in the old daemon, killing process");
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                } else {
                    serviceLogger.debug("Daemon already running");
                    EngineRegistry.putValue(Boolean.TRUE, "serviceStateDirty");
                }
                return;
            }
            // Kind 4 logs the id of the WorkSpec in target under the tracker's tag, then passes
            // the spec straight to the tracker's immediate scheduler.
            case 4:
                Logger.get().debug(DelayedWorkTracker.TAG, "Scheduling work " + ((WorkSpec) this.target).id);
                ((DelayedWorkTracker) this.argument).immediateScheduler.schedule((WorkSpec) this.target);
                return;
            // Kinds 5 and 10 use ResultSink in opposite slots: here the sink is target and the
            // SinkEvent is argument, and in kind 10 the sink is argument.
            case 5:
                ((ResultSink) this.target).handleEvent((SinkEvent) this.argument);
                return;
            // Kind 6 is the worker loop of a LimitedDispatcher: argument is the limiter, and
            // target is the first task to run.
            case 6: {
                LimitedDispatcher limited = (LimitedDispatcher) this.argument;
                TaskDispatcher dispatcher = limited.dispatcher;
                // iterations is compared after it is incremented, so 16 tasks always run before
                // isDispatchNeeded is asked. With 20 tasks queued and dispatch needed, tasks 1 to
                // 16 run in this pass, and task 17 is already in target when this runnable is
                // dispatched again.
                int iterations = 0;
                // Runs queued tasks on this thread, and a failing task is reported without
                // stopping the loop. After 16 tasks the loop continues only while
                // dispatcher.isDispatchNeeded(limited) is false; otherwise it re-dispatches itself
                // through dispatch.
                // Each next task replaces target, which is why target is not final.
                do {
                    try {
                        ((Runnable) this.target).run();
                    } catch (Throwable th) {
                        CoroutineExceptionHandlerKt.handleCoroutineException(EmptyCoroutineContext.INSTANCE, th);
                    }
                    Runnable next = limited.obtainTaskOrDeallocateWorker();
                    // An empty queue ends the loop without re-dispatching.
                    if (next == null) {
                        return;
                    }
                    this.target = next;
                } while (++iterations < 16 || !dispatcher.isDispatchNeeded(limited));
                // yield to the dispatcher after a batch of tasks
                dispatcher.dispatch(limited, this);
                return;
            }
            // Kind 7 delivers a local broadcast: argument is the Intent, and target is the Context
            // passed to each receiver.
            case 7: {
                ArrayList matchingReceivers = new ArrayList();
                Object lock = BroadcastUtil.lock;
                Intent intent = (Intent) this.argument;
                // Matching receivers are collected under the lock and called after it is released.
                // A receiver may therefore register or unregister without changing the list being
                // iterated.
                synchronized (lock) {
                    int size = BroadcastUtil.receivers.size();
                    for (int index = 0; index < size; index++) {
                        ReceiverRecord record = (ReceiverRecord) BroadcastUtil.receivers.valueAt(index);
                        IntentFilter intentFilter = record.intentFilter;
                        // A record without a filter or receiver reference throws instead of being
                        // skipped.
                        if (intentFilter != null) {
                            // Only the action is matched. Categories, data and type in the filter
                            // are not checked.
                            if (intentFilter.matchAction(intent.getAction())) {
                                Reference reference = record.broadcastReceiver;
                                if (reference == null) {
                                    ObjectsUtil.throwUninitialized("broadcastReceiver");
                                    throw null;
                                }
                                LocalBroadcastReceiver receiver = (LocalBroadcastReceiver) reference.get();
                                // Receivers whose reference has been cleared are skipped.
                                if (receiver != null) {
                                    matchingReceivers.add(receiver);
                                }
                            }
                        } else {
                            ObjectsUtil.throwUninitialized("intentFilter");
                            throw null;
                        }
                    }
                }
                Iterator it = matchingReceivers.iterator();
                while (it.hasNext()) {
                    Object next = it.next();
                    LocalBroadcastReceiver receiver = (LocalBroadcastReceiver) next;
                    // A failing receiver is logged, and the remaining receivers still get the
                    // intent.
                    try {
                        // Receivers are called in the order of BroadcastUtil.receivers, on the
                        // thread that runs this runnable.
                        receiver.onLocalReceive((Context) this.target, (Intent) this.argument);
                    } catch (Exception e) {
                        BroadcastUtil.logger.errorWithException("failed delivering local broadcast", e);
                    }
                }
                return;
            }
            // Kind 8 hands argument to the DataReceiver in target. An Exception is logged and
            // swallowed, while an Error still propagates.
            case 8:
                try {
                    ((DataReceiver) this.target).onData(this.argument);
                    return;
                } catch (Exception e) {
                    EventQueue.logger.errorWithException("error calling sdk data receiver", e);
                    return;
                }
            // Kind 9 passes argument to the ValueConsumer in target without catching anything, so
            // a failure reaches whoever runs this runnable.
            case 9:
                ((ValueConsumer) this.target).accept(this.argument);
                return;
            // Kind 10 hands the SinkUpdate in target to the sink in argument.
            case 10:
                ((ResultSink) this.argument).handleUpdate((SinkUpdate) this.target);
                return;
            case 11:
                runSerialTask();
                return;
            // Kind 12 holds or runs another TargetDispatchRunnable, in argument, on behalf of the
            // UI object in target.
            case 12:
                // Until pageChannel is set, the runnable is queued in messageQueue instead of
                // run.
                if (((ZalderaUI) this.target).pageChannel == null) {
                    ((ZalderaUI) this.target).messageQueue.add((TargetDispatchRunnable) this.argument);
                    return;
                } else {
                    ((TargetDispatchRunnable) this.argument).run();
                    return;
                }
            // Kind 13 passes the string in argument to the page channel of the UI object in
            // target.
            case 13: {
                PermissionChecker featureChecker = ((ZalderaUI) this.target).pageChannel;
                // A message that arrives with no checker, or as a null string, is dropped.
                if (featureChecker != null && this.argument != null) {
                    featureChecker.handleMessage((String) this.argument);
                    return;
                }
                return;
            }
            // Kind 14 registers constraint tracking for one work id, as publishEntry describes.
            case 14:
                publishEntry();
                return;
            // Kind 15 sends argument into the page of the WebView in target. The result callback
            // is null, so the script's return value is ignored.
            case 15:
                // The argument is spliced into the script as is, so it must already be a valid
                // JavaScript expression such as a JSON literal. Failures are logged, not thrown.
                try {
                    ((WebView) this.target).evaluateJavascript("window.__nativeDispatch(" + ((String) this.argument) + ");", null);
                    return;
                } catch (Exception e) {
                    WebViewLogs.logger.errorWithException("failed to post web message", e);
                    return;
                }
            // Kind 16 finishes opening the Websocket in target, in this order: handlers, SDK
            // creation, flush of queued messages, state reset and a new thread. argument is the
            // Context given to the handlers.
            case 16: {
                Websocket websocket = (Websocket) this.target;
                // Full mode adds the tunnel and raw message handlers; otherwise only the raw
                // report handler is added. The network sharing handler is added in both modes.
                if (websocket.fullMode) {
                    websocket.addHandler(new TunnelMessageHandler((Context) this.argument));
                    ((Websocket) this.target).addHandler(new RawMessageDispatcher((Context) this.argument));
                }
                if (websocket.fullMode) {
                    ClassLogger clientLogger = ZalderaClientBase.LOG;
                } else {
                    websocket.addHandler(new RawReportHandler());
                }
                ((Websocket) this.target).addHandler(new NetworkSharingMessageHandler((Context) this.argument));
                // createSDK runs after the handlers are attached and before pending messages are
                // flushed.
                NativeCalls.createSDK(ObjectsUtil.clientLabel(), ObjectsUtil.clientFlags());
                // Setting ready and draining the queue happen under the socket's monitor, so
                // queued messages go out in queue order before the lock is released.
                synchronized (websocket) {
                    websocket.ready = true;
                    // flush messages queued before the socket was ready
                    while (websocket.pendingMessages.size() > 0) {
                        PendingMessage pending = (PendingMessage) websocket.pendingMessages.remove();
                        String message = pending.message;
                        // Each message is sent on the channel it was queued with.
                        websocket.send(message, pending.channel);
                    }
                }
                // The reset runs after the flush. Without a client this step is skipped, and a
                // client whose currentConfig is null throws here.
                ZalderaClientBase client = EngineRegistry.getClient(null);
                if (client != null) {
                    NotificationController notificationController = client.currentConfig;
                    notificationController.onStateReset();
                }
                // A DispatchRunnable of kind 15 over the websocket is started last, on a new
                // thread.
                DispatchRunnable dispatchRunnable = new DispatchRunnable(15, websocket);
                new Thread(dispatchRunnable).start();
                return;
            }
            // Kind 17 handles a connection result: target is the ConnectionStatus, and argument is
            // the ConnectionProgressCallbacks holding the client, the manager, the key and the
            // sign-in data.
            case 17: {
                ConnectionStatus result = (ConnectionStatus) this.target;
                ConnectionProgressCallbacks callbacks = (ConnectionProgressCallbacks) this.argument;
                ManagedApiClient client = (ManagedApiClient) callbacks.client;
                // The state is looked up by apiKey when this runs, not when the runnable was
                // created.
                ApiConnectionState apiState = (ApiConnectionState) ((GoogleApiManager) callbacks.apiManager).apiStates.get((ApiKey) callbacks.apiKey);
                // If the entry for apiKey is gone, the result is dropped.
                if (apiState != null) {
                    // Only statusCode == 0 counts as success; any other result is passed to
                    // apiState.onConnectionFailed unchanged.
                    if (result.statusCode == 0) {
                        callbacks.connected = true;
                        // When client.requiresSignIn() is true, getRemoteService runs here only once
                        // an accessor from sign-in is stored in accountAccessor; otherwise kind 18
                        // calls it.
                        if (client.requiresSignIn()) {
                            if (callbacks.connected && callbacks.accountAccessor != null) {
                                client.getRemoteService((AccountAccessor) callbacks.accountAccessor, (Set) callbacks.scopes);
                                return;
                            }
                            return;
                        }
                        try {
                            // Without sign-in, no accessor is passed, and the scopes come from the
                            // client itself.
                            client.getRemoteService(null, client.getScopesForConnectionlessNonSignIn());
                            return;
                        } catch (SecurityException e) {
                            // A SecurityException disconnects the client and reports a result with
                            // code 10 instead of propagating.
                            Log.e("GoogleApiManager", "Failed to get service from broker. ", e);
                            client.disconnect("Failed to get service from broker.");
                            apiState.onConnectionFailed(new ConnectionStatus(10, null, null), null);
                            return;
                        }
                    } else {
                        apiState.onConnectionFailed(result, null);
                        return;
                    }
                } else {
                    return;
                }
            }
            // Kind 18 handles a sign-in response: argument is the SignInTask, and target is the
            // SignInResponse.
            case 18: {
                SignInTask coordinator = (SignInTask) this.argument;
                SignInResponse response = (SignInResponse) this.target;
                ConnectionStatus connectionResult = response.connectionResult;
                if (connectionResult.statusCode == 0) {
                    ResolveAccountResponse accountResponse = response.resolveAccountResponse;
                    // A successful response must carry resolveAccountResponse, and requireNonNull
                    // fails otherwise.
                    ObjectsUtil.requireNonNull(accountResponse);
                    ConnectionStatus resolveResult = accountResponse.connectionResult;
                    // Sign-in that succeeds but fails to resolve the account is reported with the
                    // resolve failure.
                    if (resolveResult.statusCode != 0) {
                        String resolveText = String.valueOf(resolveResult);
                        Log.wtf("SignInCoordinator", "Sign-in succeeded with resolve account failure: ".concat(resolveText), new Exception());
                        coordinator.callbacks.reportFailure(resolveResult);
                        coordinator.signInClient.n();
                        return;
                    }
                    ConnectionProgressCallbacks callbacks = coordinator.callbacks;
                    IBinder binder = accountResponse.accountAccessor;
                    AccountAccessor accessor;
                    if (binder == null) {
                        accessor = null;
                    } else {
                        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
                        // A local interface from the same process is used directly; otherwise the
                        // binder is wrapped in RemoteAccountAccessor.
                        if (localInterface instanceof AccountAccessor) {
                            accessor = (AccountAccessor) localInterface;
                        } else {
                            accessor = new RemoteAccountAccessor(binder);
                        }
                    }
                    Set scopes = coordinator.scopes;
                    // A missing accessor or scope set is reported as a result with code 4.
                    if (accessor == null || scopes == null) {
                        Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", new Exception());
                        callbacks.reportFailure(new ConnectionStatus(4, null, null));
                    } else {
                        // Accessor and scopes are stored so that kind 17 can call getRemoteService
                        // later if connected is not yet set.
                        callbacks.accountAccessor = accessor;
                        callbacks.scopes = scopes;
                        if (callbacks.connected) {
                            ((ManagedApiClient) callbacks.client).getRemoteService(accessor, scopes);
                        }
                    }
                } else {
                    // A failed sign-in is reported with its own status, unchanged.
                    coordinator.callbacks.reportFailure(connectionResult);
                }
                // coordinator.signInClient.n() runs on every path, including the early return above.
                coordinator.signInClient.n();
                return;
            }
            // Kind 19 answers a purchase query that timed out: target is the billing client, and
            // argument is the listener.
            case 19: {
                BillingClientImpl billingClient = (BillingClientImpl) this.target;
                PurchaseQueryListener listener = (PurchaseQueryListener) this.argument;
                // The listener gets the service timeout with an empty list, recorded through
                // reportEvent with codes 24 and 9; kind 22 uses 24 and 7.
                BillingResult billingResult = BillingConstants.TIMEOUT;
                billingClient.reportEvent(24, 9, billingResult);
                // Collections.emptyList() is immutable, so the listener cannot add to the list it
                // receives.
                listener.onQueryResult(billingResult, Collections.emptyList());
                return;
            }
            // Kind 20 passes the BillingResult in target to the purchasesListener of the client in
            // argument, with a null purchase list.
            case 20: {
                BillingClientImpl billingClient = (BillingClientImpl) this.argument;
                BillingResult billingResult = (BillingResult) this.target;
                BillingManager listener = billingClient.purchasesListener;
                if (listener != null) {
                    listener.onPurchasesUpdated(billingResult, null);
                    return;
                } else {
                    // With no listener, the result is only logged as a warning.
                    BillingLog.warn("BillingClient", "No valid listener is set in BroadcastManager");
                    return;
                }
            }
            // Kind 21 watches an async billing task: target is its Future, and argument is a
            // fallback Runnable that may be null.
            case 21: {
                Future future = (Future) this.target;
                // Acts only on a task still running: it is cancelled with interruption, and the
                // fallback runnable, if any, runs on this thread.
                if (!future.isDone() && !future.isCancelled()) {
                    Runnable runnable = (Runnable) this.argument;
                    // cancel(true) interrupts the task's thread if the task is running. The
                    // fallback runs whatever cancel returns.
                    future.cancel(true);
                    BillingLog.warn("BillingClient", "Async task is taking too long, cancel it!");
                    if (runnable != null) {
                        runnable.run();
                        return;
                    }
                    return;
                }
                return;
            }
            // Kind 22 answers a product details query that timed out, giving the timeout result
            // and an empty list wrapped in a ResultCallback.
            case 22: {
                BillingClientImpl billingClient = (BillingClientImpl) this.target;
                ProductDetailsResponseListener listener = (ProductDetailsResponseListener) this.argument;
                BillingResult billingResult = BillingConstants.TIMEOUT;
                billingClient.reportEvent(24, 7, billingResult);
                Object emptyValue = Collections.emptyList();
                listener.onProductDetailsResponse(billingResult, new ResultCallback(0, emptyValue));
                return;
            }
            // Kind 23 reports that billing setup finished: the link of the ValueLink in target is
            // the BillingClientImpl whose stateListener receives the result in argument.
            case 23: {
                ValueLink holder = (ValueLink) this.target;
                BillingResult billingResult = (BillingResult) this.argument;
                // Anything thrown by the setup listener is logged and not propagated.
                try {
                    ((BillingClientImpl) holder.link).stateListener.onBillingSetupFinished(billingResult);
                    return;
                } catch (Throwable th) {
                    // Catching Throwable also swallows Errors thrown by the listener.
                    BillingLog.warn("BillingClient", "Exception calling onBillingSetupFinished.", th);
                    return;
                }
            }
            // Kind 24 delivers a completion, and the default branch delivers a failure. Both hold
            // the entry's lock while the listener runs.
            case 24:
                deliverEvent();
                return;
            // Any kind above 24, or any negative kind, lands here, with argument treated as a
            // TaskListenerEntry whose listener is an OnFailureListener.
            default:
                // Assumes the task holds an exception: a null from getException() fails requireNonNull before
                // the listener is called.
                synchronized (((TaskListenerEntry) this.argument).lock) {
                    OnFailureListener failureListener = (OnFailureListener) ((TaskListenerEntry) this.argument).listener;
                    Exception exception = ((TaskOutcome) this.target).getException();
                    ObjectsUtil.requireNonNull(exception);
                    failureListener.onFailure(exception);
                }
                return;
        }
    }

    /** The port the daemon is given (zalderaMain's last argument): computed once per process, then kept in UiLogs.cachedPort. */
    public static int daemonPort() {
        int port;
        // The port is computed once per process and then reused from UiLogs.cachedPort
        // under UiLogs.lock.
        synchronized (UiLogs.lock) {
            // A null cached value means the port has not been computed yet. 0 is a valid cached
            // result, which is why the check is for null.
            Integer cached = UiLogs.cachedPort;
            if (cached == null) {
                int userSerial = 0;
                try {
                    // uid / 100000 is the Android user id. If reading it fails, 0 is kept
                    // and the process is treated as the primary user.
                    userSerial = android.os.Process.myUid() / 100000;
                } catch (Exception e) {
                    UiLogs.logger.errorWithException("failed to get user serial", e);
                }
                // Outside the primary user the port is 0.
                if (userSerial != 0) {
                    cached = 0;
                } else {
                    // The named package, or a missing context, uses 9440. Any other
                    // package adds its app id offset: uid 10123 gives 9440 + 123 = 9563,
                    // capped at 65535.
                    Integer candidate = 9440;
                    Context applicationContext = ContextHelpers.getApplicationContext();
                    if (!(applicationContext == null || "com.zaldera.speedifyandroid".equals(applicationContext.getPackageName()))) {
                        int appOffset = 0;
                        try {
                            // The offset is the app id minus 10000, so uid 10000 gives 0 and the
                            // port stays 9440.
                            appOffset = (android.os.Process.myUid() % 100000) - 10000;
                        } catch (Exception e) {
                            UiLogs.logger.errorWithException("failed to get application uid", e);
                        }
                        // If reading the uid failed, appOffset stays 0 and the port is 9440. The
                        // largest remainder, 99999, gives 9440 + 89999 = 99439, which the cap
                        // reduces to 65535.
                        candidate = Integer.valueOf(9440 + appOffset);
                        if (candidate.intValue() > 65535) {
                            candidate = 65535;
                        }
                    }
                    cached = candidate;
                }
                // Written once, including a 0, and never cleared here.
                UiLogs.cachedPort = cached;
            }
            port = cached;
        }
        return port;
    }

    /**
     * Only kind 0 gets a descriptive string.
     */
    @Override // java.lang.Object
    public String toString() {
        switch (this.kind) {
            case 0:
                ToStringHelper helper = new ToStringHelper(TargetDispatchRunnable.class.getSimpleName(), 21);
                // The callback is attached as a new ValueLink at the helper's tail before the
                // helper builds the string.
                ValueLink holder = new ValueLink();
                ((ValueLink) helper.tail).link = holder;
                helper.tail = holder;
                holder.value = (BillingOverrideCallback) this.argument;
                return helper.toString();
            default:
                return super.toString();
        }
    }
}
