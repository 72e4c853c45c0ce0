/*
 * Both fields are volatile, so a value written on one thread is seen by the thread that calls
 * configure. configure checks dsn once and passes MultiHandler kind 22 when it is set, or kind 0
 * when it is null.
 */
package unnamed;

import android.content.Context;

import io.sentry.android.core.SentryAndroid;

/**
 * The Sentry settings the engine sends in report_feature_flags. A null dsn leaves Sentry without
 * a DSN, i.e. disabled.
 */
public final class SentryConfig {
    public static volatile String dsn;
    public static volatile String environment;

    private SentryConfig() {
    }

    /** (Re)initialises Sentry: with a DSN through MultiHandler kind 22, otherwise with the DSN cleared. */
    public static void configure(Context context) {
        SentryAndroid.init(context, new MultiHandler(dsn != null ? 22 : 0));
    }
}
