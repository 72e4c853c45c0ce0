/*
 * Runnable whose four untyped slots are cast according to kind, so callers must supply objects of
 * the matching types or run throws ClassCastException. Kind 0 cancels one WorkManager work id on
 * each scheduler and then schedules through the same list again. Kind 1, unless it returns early,
 * builds a Sentry event from captured data and hands it to the receiver. Kind 2 captures an
 * activity screenshot into an AtomicReference, and any other kind installs a window callback and a
 * first-draw listener.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import androidx.work.Configuration;
import androidx.work.impl.Scheduler;
import androidx.work.impl.Schedulers;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.WorkGenerationalId;

import io.sentry.SentryOptions;
import io.sentry.android.core.BuildInfoProvider;
import io.sentry.android.core.SentryAndroidOptions;
import io.sentry.android.core.internal.util.FirstDrawDoneListener;
import io.sentry.android.core.internal.util.ScreenshotUtils;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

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
        switch (kind) {
            case 0:
                List<Scheduler> list = (List)first;
                WorkGenerationalId id = (WorkGenerationalId)second;
                Configuration config = (Configuration)third;
                WorkDatabase database = (WorkDatabase)fourth;
                // Every scheduler cancels the id before Schedulers.schedule runs with the same
                // list.
                for (Scheduler scheduler : list) {
                    scheduler.cancel(id.getWorkSpecId());
                }
                Schedulers.schedule(config, database, list);
                return;
            case 1:
                io.sentry.android.core.l1 source = (io.sentry.android.core.l1)first;
                io.sentry.f1 receiver = (io.sentry.f1)second;
                io.sentry.q3 data = (io.sentry.q3)third;
                SentryOptions options = (SentryOptions)fourth;
                if (source.l.get()) {
                    return;
                }
                io.sentry.r3 event = new io.sentry.r3(data.a, data.b, data.d, data.c, data.e, data.f, options);
                event.m = data.g;
                receiver.h(event);
                return;
            case 2:
                SentryAndroidOptions sentryOptions = (SentryAndroidOptions)first;
                AtomicReference atomicReference = (AtomicReference)second;
                Activity activity = (Activity)third;
                CountDownLatch countDownLatch = (CountDownLatch)fourth;
                // The finally counts the latch down even when the screenshot throws, so a thread
                // awaiting it is released; the reference is then not set by this run.
                try {
                    atomicReference.set(ScreenshotUtils.takeScreenshot(activity, sentryOptions.getMainThreadChecker(), sentryOptions.getLogger(), new BuildInfoProvider(sentryOptions.getLogger())));
                }
                finally {
                    countDownLatch.countDown();
                }
                return;
            default:
                Window window = (Window)first;
                Window.Callback callback = (Window.Callback)second;
                Runnable runnable = (Runnable)third;
                BuildInfoProvider tracker = (BuildInfoProvider)fourth;
                // peekDecorView returns null while no decor view exists; then nothing changes, not
                // even the window callback.
                View decorView = window.peekDecorView();
                if (decorView == null) return;
                window.setCallback(callback);
                // getClass throws on a null tracker before registration.
                tracker.getClass();
                // The runnable is registered to run after the decor view's next draw.
                FirstDrawDoneListener.registerForNextDraw(decorView, runnable, tracker);
                return;

        }
    }
}
