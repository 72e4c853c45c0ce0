package unnamed;

import android.view.View;

import io.sentry.android.core.SentryAndroidOptions;

import java.security.GeneralSecurityException;

/**
 * One class covers several callback interfaces, and kind picks the behaviour inside each one. The
 * static helpers always throw.
 */
public final class MultiHandler implements TaskRunner2, ObjectCallback, io.sentry.m4, ResultListener {
    public final int kind;

    /**
     * Only kind is kept; every other constructor argument is ignored.
     */
    public MultiHandler(int kind, Object value) {
        this.kind = kind;
    }

    public MultiHandler(int code, String name, int kind) {
        this.kind = kind;
    }

    public MultiHandler(int kind, boolean flag) {
        this.kind = kind;
    }

    public MultiHandler(int kind) {
        this.kind = kind;
    }

    /**
     * Always uses kind 12, which handleCallback treats as a no-op.
     */
    public MultiHandler(CallbackLogger loggerIn, String callbackNum, boolean serviceIsRemote) {
        this.kind = 12;
    }

    public static void throwUnsupported() {
        throw new UnsupportedOperationException();
    }

    public static void throwIllegalArgument(Object argument) {
        throw new IllegalArgumentException(argument.toString());
    }

    public static void throwIllegalStateWithCause(Object first, Object second, Object third, Throwable cause) {
        throw new IllegalStateException("" + first + second + third, cause);
    }

    public static void throwIllegalStateFormatted(Object value, String suffix) {
        throw new IllegalStateException(new StringBuilder(suffix).append(value).toString().toString());
    }

    public static void throwIndexOutOfBounds(String message) {
        throw new IndexOutOfBoundsException(message);
    }

    public static void throwIllegalArgumentFormatted(String prefix, Object first, Object second) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(first).append(second).toString());
    }

    public static void throwIllegalArgumentBuilt(StringBuilder builder, Object value) {
        throw new IllegalArgumentException(builder.append(value).toString());
    }

    public static void throwIllegalStateMessage(Object value, String prefix) {
        throw new IllegalStateException(new StringBuilder(prefix).append(value).toString());
    }

    public static void throwGeneralSecurity(String message) throws GeneralSecurityException {
        throw new GeneralSecurityException(message);
    }

    public static void throwIllegalStateWithPrefix(Object value, String prefix) {
        throw new IllegalStateException(new StringBuilder(prefix).append(value).toString());
    }

    public static void throwIllegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void throwIllegalArgumentWithPrefix(Object argument, String prefix) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(argument).toString());
    }

    public static void throwIllegalArgumentMessage(String message) {
        throw new IllegalArgumentException(message);
    }

    @Override
    public WindowInsetsWrapper onApplyWindowInsets(View view, WindowInsetsWrapper insets) {
        // The default case applies the selected insets as padding and returns CONSUMED instead of
        // the input. Kind 25 passes the insets on unchanged.
        switch (this.kind) {
            default:
                view.getClass();
                NightModeHelper.LOG.debug("onApplyWindowInsetsListener called");
                EdgeInsets systemInsets = insets.impl.getInsets(519);
                systemInsets.getClass();
                view.setPadding(systemInsets.left, systemInsets.top, systemInsets.right, systemInsets.bottom);
                return WindowInsetsWrapper.CONSUMED;
            case 25:
                view.getClass();
                NightModeHelper.applyAutomotiveInsets(view);
                return insets;
        }
    }



    @Override
    public void handleCallback(Object value) {
        int kind = this.kind;
        CallbackTarget target = (CallbackTarget) value;
        switch (kind) {
            // Kinds 12 to 15 and 20 do nothing. Any kind not listed, 17 included, falls to
            // notifyChanged.
            case 12:
            case 13:
            case 14:
            case 15:
                break;
            case 16:
                target.notifyStarted();
                break;
            case 18:
                target.notifyStopped();
                return;
            case 19:
                target.notifyPaused();
                return;
            case 20:
                return;
            default:
                target.notifyChanged();
        }
    }

    @Override
    public void d(SentryAndroidOptions options) {
        // Kind 22 configures the whole client: ANR reporting on, automatic breadcrumbs off with at
        // most 15 kept, and no PII or server name sent. Every other kind only overwrites the DSN.
        switch (this.kind) {
            case 22:
                options.setDsn(SentryConfig.DSN);
                options.setDiagnosticLevel(io.sentry.j5.ERROR);
                options.setAnrEnabled(true);
                options.enableAllAutoBreadcrumbs(false);
                options.setAttachServerName(false);
                options.setSendDefaultPii(false);
                options.setMaxBreadcrumbs(15);
                options.setRelease("v17.2.1+14127");
                options.setTag("git_rev", "387995e7d9");
                options.setTag("git_branch", "master");
                options.setEnvironment(SentryConfig.ENVIRONMENT);
                // Replaces the shared hub each time these options are configured.
                ClassLogger.hub = new PlistUtility(28);
                return;
            default:
                options.setDsn("");
                return;
        }
    }

    @Override
    public void onReviewComplete(ServerInfo task) {
        ClassLogger log = ReviewHelper.log;
        // Throws NullPointerException if task is null.
        task.getClass();
        // Both outcomes are only logged; nothing is retried or rethrown.
        if (task.isSuccessful()) {
            log.debug("requestReview flowtask isSuccessful");
            return;
        }
        log.debugWithException("requestReview flowtask getException", task.getException());
    }
}
