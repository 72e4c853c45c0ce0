// Stands in for Sentry 8's continuous profiler (R8 name l1), read by unnamed.TaskRunner kind 1; not in the served sentry-android-core 7.14.0.
package io.sentry.android.core;

import java.util.concurrent.atomic.AtomicBoolean;

/** The continuous profiler's state that TaskRunner kind 1 reads: whether it is closed (l). */
public final class l1 {
    /** Set once the profiler is closed; no profile chunk is sent after that. */
    public final AtomicBoolean l = new AtomicBoolean(false);
}
