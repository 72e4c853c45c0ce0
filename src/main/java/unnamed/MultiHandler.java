/*
 * One class implementing four callback interfaces, where the kind fixed at construction picks the
 * behavior: padding a view for window insets, replaying a stored event onto a CallbackTarget,
 * configuring Sentry options, or logging a review task's outcome. value, code, name and flag carry
 * the event payload; each constructor sets the ones its kinds use and defaults the rest to null, 0
 * or false. The static helpers each throw one exception type with a message built from their
 * arguments, letting callers raise it in a single call.
 */
package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import io.sentry.android.core.SentryAndroidOptions;

import java.security.GeneralSecurityException;
import java.util.ArrayList;

public final class MultiHandler implements TaskFinishedListener, OnApplyWindowInsetsListener, io.sentry.Sentry.OptionsConfiguration<SentryAndroidOptions>, ResultListener {
    public final int kind;
    /** The payload of the report the event carries, delivered by handleCallback. */
    public final Object value;
    public final int code;
    public final String name;
    public final boolean flag;

    /**
     * Payload-only form; code, name and flag default to 0, null and false.
     */
    public MultiHandler(int kind, Object value) {
        this(kind, value, 0, null, false);
    }

    /**
     * The argument order puts code and name before kind.
     */
    public MultiHandler(int code, String name, int kind) {
        this(kind, null, code, name, false);
    }

    public MultiHandler(int kind, boolean flag) {
        this(kind, null, 0, null, flag);
    }

    public MultiHandler(int kind) {
        this(kind, null, 0, null, false);
    }

    /**
     * Always uses kind 12, the peer pair change: the peer, its display name and whether it has an
     * auth token.
     */
    public MultiHandler(CallbackLogger peer, String displayName, boolean haveAuthToken) {
        this(12, peer, 0, displayName, haveAuthToken);
    }

    private MultiHandler(int kind, Object value, int code, String name, boolean flag) {
        this.kind = kind;
        this.value = value;
        this.code = code;
        this.name = name;
        this.flag = flag;
    }

    /**
     * Each of these helpers always throws, so none returns normally.
     */
    public static void throwUnsupported() {
        throw new UnsupportedOperationException();
    }

    public static void throwIllegalArgument(Object argument) {
        throw new IllegalArgumentException(argument.toString());
    }

    public static void throwIllegalStateWithCause(Object first, Object second, Object third, Throwable cause) {
        throw new IllegalStateException("" + first + second + third, cause);
    }

    /**
     * The message is suffix followed by value: value 5 with suffix "bad: " gives "bad: 5".
     */
    public static void throwIllegalStateFormatted(Object value, String suffix) {
        throw new IllegalStateException(new StringBuilder(suffix).append(value).toString());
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
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // Kind 25 delegates to NightModeHelper and returns the insets unchanged; every other kind
        // pads the view and returns CONSUMED.
        switch (this.kind) {
            default:
                // getClass throws NullPointerException on a null view before any work is done.
                view.getClass();
                NightModeHelper.LOG.debug("onApplyWindowInsetsListener called");
                // The type mask given to getInsets picks which inset types are combined into the
                // padding.
                Insets systemInsets = insets.getInsets(519);
                systemInsets.getClass();
                // Replaces all four existing paddings with the inset sizes.
                view.setPadding(systemInsets.left, systemInsets.top, systemInsets.right, systemInsets.bottom);
                return WindowInsetsCompat.CONSUMED;
            case 25:
                view.getClass();
                NightModeHelper.applyAutomotiveInsets(view);
                return insets;
        }
    }



    @Override
    public void handleCallback(Object value) {
        // Listeners without the CallbackTarget methods do not take these events.
        if (!(value instanceof CallbackTarget)) {
            return;
        }
        CallbackTarget target = (CallbackTarget) value;
        // return and break both end the method here, so the split has no effect.
        switch (kind) {
            // Any kind not listed, 17 included, falls to notifyChanged.
            case 12:
                target.onPeerPairChanged((CallbackLogger) this.value, name, flag);
                break;
            case 13:
                target.onDiscoveryChanged(flag);
                break;
            case 14:
                target.onSharingSettings((NetworkSettings) this.value);
                break;
            case 15:
                target.onSharesAvailable((ArrayList) this.value);
                break;
            case 16:
                target.notifyStarted();
                break;
            case 18:
                target.notifyStopped(code, name);
                return;
            case 19:
                target.notifyPaused(code, name);
                return;
            case 20:
                target.onVendorUserData((String) this.value);
                return;
            default:
                // Constructors other than the boolean and peer forms leave flag false, so events
                // built by them pass false here.
                target.notifyChanged(flag);
        }
    }

    @Override
    public void configure(SentryAndroidOptions options) {
        // Kind 22 performs the full setup; any other kind only sets the DSN to an empty string and
        // leaves the rest alone.
        switch (this.kind) {
            case 22:
                options.setDsn(SentryConfig.dsn);
                options.setDiagnosticLevel(io.sentry.SentryLevel.ERROR);
                options.setAnrEnabled(true);
                // Automatic breadcrumbs are all turned off, and at most 15 breadcrumbs are kept.
                options.enableAllAutoBreadcrumbs(false);
                options.setAttachServerName(false);
                // Default personal data and the server name are kept out of events.
                options.setSendDefaultPii(false);
                options.setMaxBreadcrumbs(15);
                options.setRelease("v17.2.1+14127");
                options.setTag("git_rev", "387995e7d9");
                options.setTag("git_branch", "master");
                options.setEnvironment(SentryConfig.environment);
                // Replaces the static ClassLogger.hub on every kind 22 configure call.
                ClassLogger.hub = new MessagingHelper(28);
                return;
            default:
                options.setDsn("");
                return;
        }
    }

    @Override
    public void onTaskFinished(ServerInfo task) {
        // Behaves the same for every kind: success logs one line, and failure logs the task's
        // exception.
        ClassLogger log = ZalderaActions.log;
        task.getClass();
        if (task.isSuccessful()) {
            log.debug("requestReview flowtask isSuccessful");
            return;
        }
        log.debugWithException("requestReview flowtask getException", task.getException());
    }
}
