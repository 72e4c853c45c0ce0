package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import androidx.work.impl.WorkDatabase;

import io.sentry.SentryOptions;
import io.sentry.android.core.ScreenshotEventProcessor;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs one of four jobs chosen by kind. The four Object slots are cast to different types for each
 * kind, so callers must pass them in the matching order.
 */
public final class TaskRunner implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final int kind;

    public TaskRunner(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object fourth = this.fourth;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        switch (kind) {
            case 0:
                List<WorkScheduler> list = (List)first;
                WorkId id = (WorkId)second;
                ThreadPoolConfig config = (ThreadPoolConfig)third;
                WorkDatabase database = (WorkDatabase)fourth;
                // Every scheduler cancels the work spec before any rescheduling, so the reschedule
                // starts from a cancelled state.
                for (WorkScheduler scheduler : list) {
                    scheduler.cancel(id.workSpecId);
                }
                WorkSchedulers.schedule(config, database, list);
                return;
            case 1:
                io.sentry.android.core.l1 source = (io.sentry.android.core.l1)first;
                io.sentry.f1 receiver = (io.sentry.f1)second;
                io.sentry.q3 data = (io.sentry.q3)third;
                SentryOptions options = (SentryOptions)fourth;
                // Returns without building an event while the flag read from first is set.
                if (source.l.get()) {
                    return;
                }
                io.sentry.r3 event = new io.sentry.r3(data.a, data.b, data.d, data.c, data.e, data.f, options);
                event.m = data.g;
                receiver.h(event);
                return;
            case 2:
                ScreenshotEventProcessor screenshotEventProcessor = (ScreenshotEventProcessor)first;
                AtomicReference atomicReference = (AtomicReference)second;
                Activity activity = (Activity)third;
                CountDownLatch countDownLatch = (CountDownLatch)fourth;
                try {
                    atomicReference.set(screenshotEventProcessor.b(activity));
                }
                finally {
                    // Counting down in finally releases the waiting thread even when the capture
                    // throws. The reference then keeps its earlier value.
                    countDownLatch.countDown();
                }
                return;
            default:
                Window window = (Window)first;
                Window.Callback callback = (Window.Callback)second;
                Runnable runnable = (Runnable)third;
                io.sentry.android.core.n0 tracker = (io.sentry.android.core.n0)fourth;
                View decorView = window.peekDecorView();
                // Returns without changing the callback or adding a listener while the window has
                // no decor view yet.
                if (decorView == null) return;
                window.setCallback(callback);
                io.sentry.android.core.internal.util.i listener =
                        new io.sentry.android.core.internal.util.i(decorView, runnable);
                // Throws NullPointerException before the listener is added if the tracker is null.
                tracker.getClass();
                decorView.getViewTreeObserver().addOnDrawListener(listener);
                return;

        }
    }
}
