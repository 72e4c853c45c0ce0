/*
 * Packs many unrelated deferred tasks into one Runnable: the kind field picks a branch in run, and
 * payload holds the object that branch casts and acts on. The branches cover passing on a chained
 * future's result or timing it out, installing a certificate, UI work (back presses, dialog
 * dismissal, scrollbar fading, pending soft input), delivering a posted value to observers,
 * requesting a cellular network, SDK shutdown, and reporting API and billing outcomes. A payload
 * of the wrong type for its kind fails with ClassCastException when run is called.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Looper;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zaldera.speedifysdk.NativeCalls;
import com.zaldera.speedifysdk.Websocket;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

import org.slf4j.LoggerFactory;

import com.google.common.util.concurrent.ListenableFuture;

public final class DispatchRunnable implements Runnable {
    /**
     * Fixed at construction; any kind without its own case, including every value above 21, runs
     * the default billing-request branch.
     */
    public final int kind;
    /**
     * Not final because the chained-future branch clears it, so running the same object again does
     * nothing.
     */
    public Object payload;

    public DispatchRunnable(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * Kind 0 with a null payload, so run returns at once until a payload is set.
     */
    public DispatchRunnable() {
        this.kind = 0;
    }

    /**
     * Kind 19; only the target is kept as the payload.
     */
    public DispatchRunnable(TaskSource taskSource, TaskTarget taskTarget) {
        this.kind = 19;
        this.payload = taskTarget;
    }

    /**
     * Kind 20; only the billing connection is kept, and run reports a setup timeout to it.
     */
    public DispatchRunnable(BillingClientImpl billingConnection, BillingManager billingManager) {
        this.kind = 20;
        this.payload = billingConnection;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                {
                    // The payload is a future chained onto a delegate: if the delegate has
                    // finished, its outcome is passed on; if it is still running, the chained
                    // future fails with a timeout and the delegate is cancelled.
                    ChainedFuture chainedFuture = (ChainedFuture) this.payload;
                    if (chainedFuture != null) {
                        ListenableFuture listenableFuture = chainedFuture.delegate;
                        if (listenableFuture != null) {
                            // Clearing payload before acting means a second run of this object
                            // finds null and returns, so the result or timeout is applied once.
                            this.payload = null;
                            if (listenableFuture.isDone()) {
                                Object value = chainedFuture.value;
                                // A null value means the chained future is still unset and may
                                // take the delegate's outcome.
                                if (value == null) {
                                    if (listenableFuture.isDone()) {
                                        Object futureValue = ChainedFuture.obj2FutureValue(listenableFuture);
                                        // The compare-and-set succeeds only while the value is
                                        // still null, so a value set concurrently elsewhere wins
                                        // and is not overwritten.
                                        if (AbstractFuture.ATOMIC_HELPER.casValue(chainedFuture, null, futureValue)) {
                                            ChainedFuture.complete(chainedFuture);
                                        }
                                        return;
                                    }
                                    FutureRunnable futureRunnable = new FutureRunnable(chainedFuture, listenableFuture);
                                    if (AbstractFuture.ATOMIC_HELPER.casValue(chainedFuture, null, futureRunnable)) {
                                        try {
                                            listenableFuture.addListener(futureRunnable, InlineExecutor.INSTANCE);
                                            return;
                                        } catch (Throwable th) {
                                            FailureHolder failureHolder;
                                            try {
                                                failureHolder = new FailureHolder(th);
                                            } catch (Exception | Error unused) {
                                                failureHolder = FailureHolder.FALLBACK;
                                            }
                                            // Swaps the listener marker for the failure, so the
                                            // chained future ends with the error from addListener,
                                            // or with the shared fallback holder if even wrapping
                                            // that error failed.
                                            AbstractFuture.ATOMIC_HELPER.casValue(chainedFuture, futureRunnable, failureHolder);
                                            return;
                                        }
                                    }
                                    // The compare-and-set lost, so the value that won is re-read.
                                    value = chainedFuture.value;
                                }
                                // A cancelled chained future passes its cancellation on to the
                                // delegate, with the same interrupt flag.
                                if (value instanceof CancelledHolder) {
                                    listenableFuture.cancel(((CancelledHolder) value).wasInterrupted);
                                }
                            } else {
                                try {
                                    // The timeout task is taken and cleared here so its remaining
                                    // delay can show how late the timeout fired.
                                    Delayed timeoutTask = chainedFuture.timeoutTask;
                                    chainedFuture.timeoutTask = null;
                                    String message = "Timed out";
                                    String fullMessage;
                                    try {
                                        if (timeoutTask != null) {
                                            // getDelay turns negative once the scheduled time has
                                            // passed, so abs gives the lateness; for example -25
                                            // ms gives 25, which exceeds 10 and goes into the
                                            // message, while 7 ms keeps the plain "Timed out".
                                            long overDelayMs = Math.abs(timeoutTask.getDelay(TimeUnit.MILLISECONDS));
                                            if (overDelayMs > 10L) {
                                                message = "Timed out (timeout delayed by " + overDelayMs + " ms after scheduled time)";
                                            }
                                        }
                                        // The delegate's toString may throw; in that case the
                                        // timeout is still recorded with the short message before
                                        // the throwable is rethrown.
                                        fullMessage = message + ": " + listenableFuture.toString();
                                    } catch (Throwable th2) {
                                        FailureHolder failureHolder2 = new FailureHolder(new LightweightTimeoutException(message));
                                        if (AbstractFuture.ATOMIC_HELPER.casValue(chainedFuture, null, failureHolder2)) {
                                            ChainedFuture.complete(chainedFuture);
                                        }
                                        throw th2;
                                    }
                                    FailureHolder failureHolder3 = new FailureHolder(new LightweightTimeoutException(fullMessage));
                                    if (AbstractFuture.ATOMIC_HELPER.casValue(chainedFuture, null, failureHolder3)) {
                                        ChainedFuture.complete(chainedFuture);
                                    }
                                } finally {
                                    // The delegate is cancelled with interruption whether or not
                                    // building the timeout failure succeeded.
                                    listenableFuture.cancel(true);
                                }
                            }
                        }
                    }
                    return;
                }
            case 1:
                try {
                    Context context = (Context) this.payload;
                    // Locking on the shared logger makes the check and the install one step, so
                    // two runs of this branch cannot both install.
                    synchronized (CertInstaller.logger) {
                        if (CertInstaller.needsCertInstall(context)) {
                            CertInstaller.installCert(context);
                        }
                    }
                } catch (Exception e) {
                    CertInstaller.logger.errorWithException("failed to install cert", e);
                }
                return;
            case 2:
                try {
                    ((androidx.activity.ComponentActivity) this.payload).onBackPressed();
                } catch (IllegalStateException e) {
                    // Only these two known messages from a back press after the activity state has
                    // been saved are swallowed; any other exception propagates.
                    if (!TextUtils.equals(e.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                        throw e;
                    }
                } catch (NullPointerException e) {
                    if (!TextUtils.equals(e.getMessage(),
                            "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference")) {
                        throw e;
                    }
                }
                return;
            case 3:
                ((DialogHost) this.payload).dismissListener.onDismiss(null);
                return;
            case 4:
                {
                    ScrollbarFader fader = (ScrollbarFader) this.payload;
                    ValueAnimator animator = fader.showHideAnimator;
                    // Only states 1 and 2 lead to a fade; in state 1 the running animation is
                    // cancelled first, so the new one starts from the value it had reached.
                    int state = fader.animationState;
                    if (state != 1) {
                        if (state != 2) {
                            return;
                        }
                    } else {
                        animator.cancel();
                    }
                    // State 3 marks the fade-out, which animates from the current value down to 0
                    // over 500 ms.
                    fader.animationState = 3;
                    animator.setFloatValues((Float) animator.getAnimatedValue(), 0.0F);
                    animator.setDuration(500L);
                    animator.start();
                    return;
                }
            case 5:
                ((DeferredOperation) this.payload).execute();
                throw null;
            case 6:
                try {
                    ZalderaActions.dismissDialog((ZalderaActions) this.payload, "system");
                } catch (Exception e) {
                    ZalderaActions.log.errorWithException("failed to close system alert", e);
                }
                return;
            case 7:
                try {
                    ZalderaActions.log.debug("auto dismissing confirm popup");
                    ((AlertDialog) this.payload).dismiss();
                } catch (Exception e) {
                    ZalderaActions.log.errorWithException("Unable to dismiss confirm dialog", e);
                }
                return;
            case 8:
                {
                    Object pendingValue;
                    // The pending value is taken and reset to NOT_SET under the lock, so each
                    // posted value is read once and the slot is marked empty for the next post.
                    synchronized (((ObservableValue) this.payload).dataLock) {
                        pendingValue = ((ObservableValue) this.payload).pendingData;
                        ((ObservableValue) this.payload).pendingData = ObservableValue.NOT_SET;
                    }
                    ObservableValue observableValue = (ObservableValue) this.payload;
                    // Observers are notified only on the main thread; any other thread gets
                    // IllegalStateException.
                    if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                        Failures.throwIllegalState(Messages.join("Cannot invoke ", "setValue", " on a background thread"));
                    }
                    // The version rises by one for each delivered value.
                    observableValue.version++;
                    observableValue.data = pendingValue;
                    // If a dispatch is already running, for example because an observer set a
                    // value while being notified, this run only flags it invalid, and the running
                    // loop starts over with the new data instead of nesting.
                    if (!observableValue.dispatchingValue) {
                        observableValue.dispatchingValue = true;
                        do {
                            observableValue.dispatchInvalidated = false;
                            ObserverMap observers = observableValue.observers;
                            ObserverIterator iterator = new ObserverIterator(observers);
                            observers.iterators.put(iterator, Boolean.FALSE);
                            while (iterator.hasNext()) {
                                observableValue.notifyObserver((ObserverRecord) ((Map.Entry) iterator.next()).getValue());
                                // A value set during notification stops this pass; the do-while
                                // then starts over from the first observer.
                                if (observableValue.dispatchInvalidated) {
                                    break;
                                }
                            }
                        } while (observableValue.dispatchInvalidated);
                        observableValue.dispatchingValue = false;
                        return;
                    }
                    observableValue.dispatchInvalidated = true;
                    return;
                }
            case 9:
                {
                    ClassLogger classLogger = (ClassLogger) this.payload;
                    // Fills in the logger for the class this ClassLogger was made for.
                    classLogger.logger = LoggerFactory.getLogger(classLogger.loggedClass);
                    return;
                }
            case 10:
                {
                    MobileController mobileController = (MobileController) this.payload;
                    ConnectivityManager systemService = (ConnectivityManager) mobileController.context.getSystemService("connectivity");
                    if (systemService == null) {
                        // Without the service no request is made, and the previous callback is not
                        // released.
                        MobileController.logger.warn("ConnectivityManager is null, cannot register callback for transport type 0");
                    } else {
                        // The previous callback is released first, so only one request stays
                        // registered.
                        mobileController.releaseCallback(mobileController.networkCallback);
                        MobileController.logger.debug("Requesting callback for transport type 0");
                        NetworkRequest.Builder builder = new NetworkRequest.Builder();
                        // Android's cellular transport, with the internet capability added below.
                        builder.addTransportType(0);
                        builder.addCapability(12);
                        NetworkRequest request = builder.build();
                        NetworkCallbackDispatcher callback = new NetworkCallbackDispatcher(2, mobileController);
                        try {
                            systemService.requestNetwork(request, callback);
                            // The new callback is stored only after requestNetwork returns without
                            // an exception.
                            mobileController.networkCallback = callback;
                        } catch (Exception e) {
                            MobileController.logger.errorWithException("Unknown Exception", e);
                        }
                    }
                    return;
                }
            case 11:
                try {
                    ((Runnable) this.payload).run();
                } catch (Exception e) {
                    // Exceptions from the task are logged and do not leave run.
                    LogUtil.error("Executor", "Background execution failure.", e);
                }
                return;
            case 12:
                {
                    SearchView.SearchAutoComplete autoComplete = (SearchView.SearchAutoComplete) this.payload;
                    try {
                        // the library keeps the pending request in a private field
                        Field pendingRequest = SearchView.SearchAutoComplete.class.getDeclaredField("mHasPendingShowSoftInputRequest");
                        pendingRequest.setAccessible(true);
                        // The soft keyboard is shown only if a request is pending, and the flag is
                        // then cleared so it is shown once.
                        if (pendingRequest.getBoolean(autoComplete)) {
                            ((InputMethodManager) autoComplete.getContext().getSystemService("input_method")).showSoftInput(autoComplete, 0);
                            pendingRequest.setBoolean(autoComplete, false);
                        }
                    } catch (ReflectiveOperationException e) {
                        // A missing field or denied access surfaces as IllegalStateException.
                        throw new IllegalStateException(e);
                    }
                    return;
                }
            case 13:
                {
                    // an idle scroll state makes the layout manager check for gaps
                    ((StaggeredGridLayoutManager) this.payload).onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
                    return;
                }
            case 14:
                {
                    int theme = EngineRegistry.getInt(2, "theme");
                    NightModeHelper.applyNightMode((Activity) this.payload, theme);
                    return;
                }
            case 15:
                {
                    // Once startSDKEventThread returns, the socket is marked not running under its
                    // own lock, and then the SDK is destroyed.
                    NativeCalls.startSDKEventThread((Websocket) this.payload);
                    Websocket websocket = (Websocket) this.payload;
                    synchronized (websocket) {
                        websocket.running = false;
                    }
                    NativeCalls.destroySDK();
                    return;
                }
            case 16:
                ((ApiConnection) this.payload).handleStateChange();
                return;
            case 17:
                {
                    ApiClient client = ((ApiConnection) ((ResultCallback) this.payload).target).client;
                    // The disconnect reason names the client's class.
                    client.disconnect(client.getClass().getName().concat(" disconnecting because it was signed out."));
                    return;
                }
            case 18:
                ((SignInTask) this.payload).callbacks.reportFailure(new ConnectionStatus(4, null, null));
                return;
            case 19:
                throw null;
            case 20:
                {
                    BillingClientImpl billingConnection = (BillingClientImpl) this.payload;
                    // Reports event 24 with code 3 and the shared timeout result, then tells the
                    // listener that setup finished with that timeout.
                    BillingResult outcome = BillingConstants.TIMEOUT;
                    billingConnection.reportEvent(24, 3, outcome);
                    billingConnection.stateListener.onBillingSetupFinished(outcome);
                    return;
                }
            case 21:
                {
                    BillingServiceConnection connection = (BillingServiceConnection) this.payload;
                    try {
                        ((BillingClientImpl) connection.owner).stateListener.onBillingServiceDisconnected();
                    } catch (Throwable e) {
                        // Any throwable from the listener is logged as a warning instead of
                        // propagating.
                        BillingLog.warn("BillingClient", "Exception calling onBillingServiceDisconnected.", e);
                    }
                    return;
                }
            default:
                {
                    BillingRequest request = (BillingRequest) this.payload;
                    BillingClientImpl client = request.client;
                    // The client state is set back to 0 before the timeout is reported under the
                    // request's operation id and delivered to the request.
                    client.state = 0;
                    BillingResult outcome = BillingConstants.TIMEOUT;
                    client.reportEvent(24, request.operationId, outcome);
                    request.deliver(outcome);
                    return;
                }
        }
    }
}
