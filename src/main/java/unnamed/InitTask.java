/*
 * Runs one start-up step picked by kind, and any other kind does nothing. Every failure is caught
 * and logged with its kind, so run never throws to the executor that calls it.
 */
package unnamed;

import android.content.Context;

/**
 * Start-up work run off the main thread. Kind 1 (from the Application): creates the process's
 * client. Kind 0 (from the client): applies the Sentry settings last received in
 * report_feature_flags and stored as sentry_dsn / sentry_environment.
 */
public final class InitTask implements Runnable {
    public static final ClassLogger log = new ClassLogger(InitTask.class);

    public final Context context;
    public final int kind;

    public InitTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final void run() {
        try {
            switch (kind) {
                case 1:
                    // Called only for its side effect, and the returned client is not kept here.
                    EngineRegistry.getClient(context);
                    return;
                case 0:
                    // Both fields are written before configure is called. A key that was never
                    // stored leaves its field null.
                    SentryConfig.dsn = EngineRegistry.getString("sentry_dsn", null);
                    SentryConfig.environment = EngineRegistry.getString("sentry_environment", null);
                    SentryConfig.configure(context);
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            // The kind goes into the message because one logger serves both steps.
            log.logException("init task " + kind + " failed", e);
        }
    }
}
