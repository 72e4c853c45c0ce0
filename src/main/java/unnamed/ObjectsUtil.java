/*
 * Gathers small static helpers. Equality and null checks delegate to java.util.Objects, and a
 * close helper keeps a pending exception as the primary one. There is also the Kotlin lateinit
 * error, plus the identity and connection values handed to the engine. The version lookup reads
 * the package manager through the application context, and the port comes from
 * TargetDispatchRunnable.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.zaldera.speedifysdk.ContextHelpers;

import java.io.Closeable;
import java.util.Objects;

import kotlin.UninitializedPropertyAccessException;

/**
 * Null-safe equality and closing helpers, and what the app tells the engine about itself: the
 * client label and flags, and the host and port of the daemon's websocket.
 */
public final class ObjectsUtil {
    /** The marker stored as the value of a removed map entry. */
    public static final Object REMOVED = new Object();

    private ObjectsUtil() {
    }

    public static boolean equal(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /**
     * Throws NullPointerException when value is null and does nothing otherwise.
     */
    public static void requireNonNull(Object value) {
        Objects.requireNonNull(value);
    }

    /** Closes the resource; with a pending cause, a failing close is added to it as suppressed. */
    public static void closeSuppressed(Closeable closeable, Throwable cause) throws java.io.IOException {
        if (closeable == null) {
            return;
        }
        // With no pending cause, a failure in close propagates as the main exception.
        if (cause == null) {
            closeable.close();
            return;
        }
        // With a cause, any Throwable from close is attached to that cause and not thrown, so the
        // first failure is not replaced by the close failure.
        try {
            closeable.close();
        } catch (Throwable t) {
            cause.addSuppressed(t);
        }
    }

    public static void throwUninitialized(String propertyName) {
        throw new UninitializedPropertyAccessException("lateinit property " + propertyName + " has not been initialized");
    }

    /** The client name and version the engine is given, e.g. "Zaldera Android 17.2.1". */
    public static String clientLabel() {
        // Stays empty when there is no context, the lookup throws, or versionName is null; the
        // label then ends in a trailing space.
        String version = "";
        Context context = ContextHelpers.getApplicationContext();
        if (context != null) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                if (info.versionName != null) {
                    version = info.versionName;
                }
            } catch (Exception e) {
                UiLogs.logger.errorWithException("failed to read the app version", e);
            }
        }
        return "Zaldera Android " + version;
    }

    /** The engine's flags (log level) for this client: none set, the engine's default. */
    public static int clientFlags() {
        return 0;
    }

    /** The daemon's websocket listens on the loopback address. */
    public static String getHost() {
        return "127.0.0.1";
    }

    /**
     * The daemon's websocket port, computed once per process: 9440 for this app, 9440 plus the app
     * id offset for another package (capped at 65535), 0 outside the primary user.
     */
    public static int getPort() {
        return TargetDispatchRunnable.daemonPort();
    }
}
