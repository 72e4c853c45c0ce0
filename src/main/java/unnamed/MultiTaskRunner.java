/*
 * Bundles many small callbacks into one class: each instance captures a target and a payload, and
 * kind picks which branch a multi-branch method runs and how those two objects are cast. The
 * callbacks fill Sentry trace baggage and scope transactions, load stored events with their
 * metadata from SQLite, delete or count dropped events, post to an activity's UI thread, run
 * cancellable work behind a future completer, launch an in-app review flow, and add actions or a
 * content intent to notifications. An instance must be built with the kind and object types its
 * receiving method expects, or the casts throw ClassCastException.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.app.NotificationCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.zaldera.speedifyandroid.BypassHandler;
import com.zaldera.speedifyandroid.NetworkSharingNotifications;
import com.zaldera.speedifyandroid.R;

import io.sentry.SentryOptions;
import io.sentry.android.core.ActivityLifecycleIntegration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public final class MultiTaskRunner implements NotificationCallback, TaskFinishedListener, CallbackToFutureAdapter.Resolver, ListenerCall, Transform, GuardedSection, io.sentry.Scope.IWithPropagationContext, io.sentry.ScopeCallback, io.sentry.Scope.IWithTransaction {
    public final int kind;
    public final Object target;
    public final Object payload;

    /**
     * Only methods that switch on kind read it; the others ignore it and use target and payload
     * alone.
     */
    public MultiTaskRunner(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Fixes kind 6 and stores the label as payload and the list as target, the layout the default
     * branch of applyToTarget casts them to.
     */
    public MultiTaskRunner(String label, ArrayList dependencies) {
        this.kind = 6;
        this.payload = label;
        this.target = dependencies;
    }

    @Override
    public void accept(io.sentry.PropagationContext propagationData) {
        // target is the scope that supplies the trace and replay ids; payload is the options that
        // supply DSN, release and environment.
        io.sentry.IScope scope = (io.sentry.IScope) this.target;
        SentryOptions sentryOptions = (SentryOptions) this.payload;
        io.sentry.Baggage baggage = propagationData.getBaggage();
        // Runs only while the baggage is mutable and freezes it at the end, so a later call with
        // the same baggage changes nothing.
        if (baggage.isMutable()) {
            io.sentry.PropagationContext current = scope.getPropagationContext();
            io.sentry.protocol.SentryId replayId = scope.getReplayId();
            baggage.set("sentry-trace_id", current.getTraceId().toString());
            // The public key is the user-info part of the DSN URI, the text before '@' in its
            // authority.
            baggage.set("sentry-public_key", java.net.URI.create(sentryOptions.getDsn()).getUserInfo());
            baggage.set("sentry-release", sentryOptions.getRelease());
            baggage.set("sentry-environment", sentryOptions.getEnvironment());
            // The replay id is added only when the scope has a real one; EMPTY_ID leaves the key
            // out.
            if (!io.sentry.protocol.SentryId.EMPTY_ID.equals(replayId)) {
                baggage.set("sentry-replay_id", replayId.toString());
            }
            // Transaction, sample rate and sampled are explicitly set to null instead of being
            // left as they were.
            baggage.set("sentry-transaction", null);
            if (baggage.isMutable()) {
                baggage.setSampleRate(null);
            }
            baggage.set("sentry-sampled", null);
            baggage.freeze();
        }
    }

    @Override // unnamed.Transform
    public final Object apply(Object obj) {
        // target is the event store, payload is the context whose events are loaded first, and obj
        // is the open database. The result holds at most config.maxEvents events.
        EventStore store = (EventStore) this.target;
        TransportContext transportContext = (TransportContext) this.payload;
        SQLiteDatabase database = (SQLiteDatabase) obj;
        StoreConfig config = store.config;
        int maxEvents = config.maxEvents;
        ArrayList events = store.loadEvents(database, transportContext, maxEvents);
        // Other priorities fill the space the first query left, in enum order. For example,
        // maxEvents 10 with 7 events loaded leaves 3 for the next priority, and once 0 remain the
        // loop stops.
        for (Priority priority : Priority.values()) {
            if (priority != transportContext.priority) {
                int remaining = maxEvents - events.size();
                if (remaining <= 0) {
                    break;
                }
                // The lookup context copies the backend name and payload from the original and
                // changes only the priority.
                AccountingData builder = TransportContext.builder();
                builder.setBackendName(transportContext.backendName);
                if (priority == null) {
                    throw new NullPointerException("Null priority");
                }
                builder.priority = priority;
                builder.payload = transportContext.payload;
                events.addAll(store.loadEvents(database, builder.build(), remaining));
            }
        }
        HashMap metadataById = new HashMap();
        // Builds one IN clause from all loaded ids, so ids 4 and 9 give event_id IN (4,9) and all
        // metadata comes back in a single query.
        StringBuilder sb = new StringBuilder("event_id IN (");
        for (int index = 0; index < events.size(); index++) {
            sb.append(((PersistedEvent) events.get(index)).id);
            if (index < events.size() - 1) {
                sb.append(',');
            }
        }
        sb.append(')');
        Cursor query = database.query("event_metadata", new String[]{"event_id", "name", "value"}, sb.toString(), null, null, null, null);
        try {
            while (query.moveToNext()) {
                long eventId = query.getLong(0);
                // Rows are grouped into a set per event id; the set is created the first time that
                // id is seen.
                Set set = (Set) metadataById.get(Long.valueOf(eventId));
                if (set == null) {
                    set = new HashSet();
                    metadataById.put(Long.valueOf(eventId), set);
                }
                set.add(new Metadata(query.getString(1), query.getString(2)));
            }
        } finally {
            // Closing in finally frees the cursor even when reading a row throws.
            query.close();
        }
        // Events that have metadata are rebuilt with it and replaced in place through the
        // iterator, keeping list order, id and context. Events without metadata stay as loaded.
        ListIterator listIterator = events.listIterator();
        while (listIterator.hasNext()) {
            PersistedEvent persistedEvent = (PersistedEvent) listIterator.next();
            long eventId = persistedEvent.id;
            if (metadataById.containsKey(Long.valueOf(eventId))) {
                EventBuilder eventBuilder = persistedEvent.event.toBuilder();
                for (Metadata metadata : (Set<Metadata>) metadataById.get(Long.valueOf(eventId))) {
                    eventBuilder.addMetadata(metadata.key, metadata.value);
                }
                TransportContext context = persistedEvent.context;
                EventData eventData = eventBuilder.build();
                listIterator.set(new PersistedEvent(eventId, context, eventData));
            }
        }
        return events;
    }

    public void runOnActivityUiThread() {
        Runnable owner = (Runnable) this.target;
        // The activity is held weakly. Once it has been collected, or is finishing or destroyed,
        // the runnable is dropped instead of posted.
        Activity activity = (Activity) ((WeakReference) this.payload).get();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.runOnUiThread(owner);
        }
    }

    @Override
    public final void applyToTarget(Object listener) {
        // Listeners without the StateListener methods do not take these events.
        if (!(listener instanceof StateListener)) {
            return;
        }
        // Kind 3 delivers a pair request built from the logger target and the text payload. Every
        // other kind, including 6 from the label constructor, delivers the label and list.
        switch (kind) {
            case 3:
                CallbackLogger logger = (CallbackLogger) target;
                String text = (String) payload;
                ((StateListener) listener).onPairRequest(logger, text);
                return;
            default:
                String label = (String) payload;
                ArrayList list = (ArrayList) target;
                ((StateListener) listener).onGuidList(label, list);
                return;
        }
    }

    @Override
    public final Object runDatabaseTask() {
        // target is the worker that owns the store and counter; kind 7 deletes events, and any
        // other kind records dropped counts.
        UploadWorker worker = (UploadWorker) this.target;
        switch (kind) {
            case 7:
                Iterable iterable = (Iterable) payload;
                EventStore eventStore = worker.eventStore;
                // getClass only forces a NullPointerException if the store is null.
                eventStore.getClass();
                // With no ids, nothing is deleted and no SQL is compiled; otherwise all listed ids
                // go into one DELETE.
                if (iterable.iterator().hasNext()) {
                    String sql = "DELETE FROM events WHERE _id in ".concat(EventStore.toInClause(iterable));
                    eventStore.getDatabase().compileStatement(sql).execute();
                }
                return null;
            default:
                // payload maps a key to a drop count. Each entry is recorded as dropped for
                // invalid payload, with the Integer count widened to long.
                for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) payload).entrySet()) {
                    EventStore metricsCounter = worker.metricsCounter;
                    long count = ((Integer) entry.getValue()).intValue();
                    String key = (String) entry.getKey();
                    metricsCounter.recordDropped(count, DropReason.INVALID_PAYLOD, key);
                }
                return null;
        }
    }

    @Override
    public void run(io.sentry.IScope scope) {
        // Both branches install the captured transaction only when the scope has none, so a
        // transaction already on the scope is kept.
        switch (kind) {
            case 12:
                ActivityLifecycleIntegration activityLifecycleIntegration = (ActivityLifecycleIntegration) target;
                io.sentry.ITransaction options = (io.sentry.ITransaction) payload;
                scope.withTransaction(transaction -> { if (transaction == null) scope.setTransaction(options); });
                return;
            default:
                io.sentry.android.core.internal.gestures.SentryGestureListener gestureTarget = (io.sentry.android.core.internal.gestures.SentryGestureListener) target;
                io.sentry.ITransaction options2 = (io.sentry.ITransaction) payload;
                scope.withTransaction(transaction -> { if (transaction == null) scope.setTransaction(options2); });
                return;
        }
    }

    @Override
    public void accept(io.sentry.ITransaction span) {
        // Each branch clears the captured scope's transaction only when span is the very object
        // (==) captured at construction; any other span is ignored.
        switch (kind) {
            case 10:
                io.sentry.ITransaction expected = (io.sentry.ITransaction) target;
                io.sentry.IScope scope = (io.sentry.IScope) payload;
                if (span == expected) {
                    scope.clearTransaction();
                    return;
                }
                return;
            case 11:
                io.sentry.ITransaction expectedSpan = (io.sentry.ITransaction) target;
                io.sentry.IScope scope2 = (io.sentry.IScope) payload;
                if (span == expectedSpan) {
                    scope2.clearTransaction();
                    return;
                }
                return;
            default:
                io.sentry.ITransaction activeTransaction = (io.sentry.ITransaction) target;
                io.sentry.IScope scope3 = (io.sentry.IScope) payload;
                if (span == activeTransaction) {
                    scope3.clearTransaction();
                    return;
                }
                return;
        }
    }

    @Override
    public final Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        androidx.work.DirectExecutor directExecutor = androidx.work.DirectExecutor.INSTANCE;
        Executor executor = (Executor) this.target;
        switch (kind) {
            case 2:
                androidx.work.ForegroundInfo foregroundSpec = (androidx.work.ForegroundInfo) payload;
                // The same flag object goes to the completer's cancellation listener and to the
                // task.
                AtomicBoolean cancelled = new AtomicBoolean(false);
                // This listener runs on the direct executor, on whichever thread cancels the
                // future, and sets the shared flag; the work itself runs on the target executor.
                CancelFlagListener listener = new CancelFlagListener(cancelled, 0);
                completer.addCancellationListener(listener, directExecutor);
                executor.execute(new RunnableTask(cancelled, completer, foregroundSpec, 3));
                // Kind 2 returns this label; every other kind returns Unit.INSTANCE.
                return "setForegroundAsync";
            default:
                // Any kind other than 2 treats payload as a back-callback cancel object and uses
                // listener mode 1 and task mode 7.
                BackCallbackCancel backCallbackCancel = (BackCallbackCancel) payload;
                AtomicBoolean cancelled2 = new AtomicBoolean(false);
                CancelFlagListener listener2 = new CancelFlagListener(cancelled2, 1);
                completer.addCancellationListener(listener2, directExecutor);
                executor.execute(new RunnableTask(cancelled2, completer, backCallbackCancel, 7));
                return kotlin.Unit.INSTANCE;
        }
    }

    @Override
    public final void onTaskFinished(ServerInfo serverInfo) {
        // target holds the handler for the result receiver; payload is the activity that launches
        // the review dialog.
        ReviewInfoHolder reviewManager = (ReviewInfoHolder) this.target;
        Activity activity = (Activity) this.payload;
        ClassLogger logger = ZalderaActions.log;
        serverInfo.getClass();
        // A failed task only logs its exception and starts no flow.
        if (serverInfo.isSuccessful()) {
            logger.debug("requestReview addOnCompleteListener isSuccessful");
            Object result = serverInfo.getResult();
            result.getClass();
            ReviewInfoData reviewInfo = (ReviewInfoData) result;
            ServerInfo flowResult;
            // A no-op review info skips the dialog: an already completed task stands in for the
            // flow result, so the same listener still runs.
            if (reviewInfo.isNoOp) {
                flowResult = new ServerInfo();
                flowResult.complete();
            } else {
                // The wrapper activity receives the confirmation intent, the current window's
                // system UI visibility flags, and a result receiver built on the holder's handler
                // and completionSource. That source's task becomes the flow result.
                Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
                intent.putExtra("confirmation_intent", reviewInfo.confirmationIntent);
                intent.putExtra("window_flags", activity.getWindow().getDecorView().getWindowSystemUiVisibility());
                TaskCompletionSource completionSource = new TaskCompletionSource();
                Handler handler = (Handler) reviewManager.handler;
                intent.putExtra("result_receiver", new BillingCallback(handler, completionSource));
                activity.startActivity(intent);
                flowResult = completionSource.task;
            }
            flowResult.getClass();
            flowResult.addListener(new MultiHandler(4));
            return;
        }
        logger.debugWithException("requestReview task ErrorCode", serverInfo.getException());
    }

    @Override
    public final void accept(NotificationBuilder builder) {
        switch (kind) {
            case 0:
                Context context = (Context) target;
                String title = (String) payload;
                // Kind 0 adds two broadcast actions to BypassHandler that carry the notification
                // title: bypass true for enable and false for ignore.
                Intent enableIntent = new Intent(context, BypassHandler.class);
                enableIntent.putExtra("title", title);
                enableIntent.putExtra("bypass", true);
                // Request codes 0 and 1 keep the two PendingIntents distinct, since intents that
                // differ only in extras would otherwise match. FLAG_CANCEL_CURRENT replaces an
                // earlier one, so the new title extra is used.
                PendingIntent enablePendingIntent = PendingIntent.getBroadcast(context, 0, enableIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                String enableText = context.getString(R.string.notification_bypass_enable);
                IconCompat enableIcon = IconCompat.createWithResource(null, "", R.drawable.zaldera_bypass_enable);
                CharSequence enableTitle = NotificationBuilder.limitLength(enableText);
                builder.addAction(new NotificationCompat.Action(enableIcon, enableTitle, enablePendingIntent));
                Intent ignoreIntent = new Intent(context, BypassHandler.class);
                ignoreIntent.putExtra("title", title);
                ignoreIntent.putExtra("bypass", false);
                PendingIntent ignorePendingIntent = PendingIntent.getBroadcast(context, 1, ignoreIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                String ignoreText = context.getString(R.string.notification_bypass_ignore);
                IconCompat ignoreIcon = IconCompat.createWithResource(null, "", R.drawable.zaldera_bypass_ignore);
                CharSequence ignoreTitle = NotificationBuilder.limitLength(ignoreText);
                builder.addAction(new NotificationCompat.Action(ignoreIcon, ignoreTitle, ignorePendingIntent));
                return;
            default:
                NetworkSharingNotifications notifications = (NetworkSharingNotifications) target;
                CallbackLogger peer = (CallbackLogger) payload;
                Context context2 = notifications.context;
                context2.getClass();
                PackageManager packageManager = context2.getPackageManager();
                context2.getClass();
                // Without a launch intent for the own package, no content intent is set, but the
                // timeout below still applies.
                Intent launchIntentForPackage = packageManager.getLaunchIntentForPackage(context2.getPackageName());
                if (launchIntentForPackage != null) {
                    try {
                        // The launch intent carries a handleDeepLink UI message. If building the
                        // JSON fails, the extra is left off and the intent is still used.
                        JSONObject deepLink = new JSONObject();
                        deepLink.put("url", "https://vendor.example/in-app/pasSettings");
                        deepLink.put("isNative", true);
                        launchIntentForPackage.putExtra("post-ui-message", MessageBuilder.build("handleDeepLink", deepLink)).getClass();
                    } catch (JSONException unused) {
                    }
                    // peer.hashCode() as request code gives each peer its own PendingIntent.
                    builder.contentIntent = PendingIntent.getActivity(context2, peer.hashCode(), launchIntentForPackage, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                }
                // Every notification from this branch times out after 10 minutes, 600000 ms.
                builder.timeoutMs = TimeUnit.MINUTES.toMillis(10L);
                return;
        }
    }
}
