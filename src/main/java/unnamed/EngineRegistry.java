/*
 * Static facade over one SharedPreferences file named after the package, along with client
 * creation, the VPN permission check, launcher shortcuts and a message formatter. init must run
 * before any read or write, because preferences stays null until then and every accessor
 * dereferences it. All writes go through one typed dispatcher that picks the editor method from
 * the value's runtime type and commits asynchronously. getClient serializes creation under two
 * locks, so concurrent callers see either no client or a finished one.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.VpnService;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.zaldera.speedifyandroid.HeadlessShortcutTarget;
import com.zaldera.speedifyandroid.R;
import com.zaldera.speedifyandroid.SDKWrapper;
import com.zaldera.speedifyandroid.Zaldera;

import java.util.List;

/**
 * The app's one settings store (SharedPreferences of the process, opened by init) and the lookup
 * of the process's one client. Reads take (key, default), except getInt which takes the default
 * first; writes take (value, key).
 */
public final class EngineRegistry {
    public static final ClassLogger LOG = new ClassLogger(EngineRegistry.class);

    /** Guards creation of the client, so only one is ever built per process. */
    private static final Object CLIENT_LOCK = new Object();

    private static Application application;
    /**
     * Null until init runs; every read and write below dereferences it, so calling any of them
     * first throws NullPointerException.
     */
    private static SharedPreferences preferences;

    /** A stored value as text, null when the key is not set. */
    public static final class Setting {
        public final String value;

        public Setting(String value) {
            this.value = value;
        }
    }

    private EngineRegistry() {
    }

    public static void init(Application app) {
        application = app;
        // The file name is the package name plus _preferences in private mode, the same file the
        // framework's default shared preferences use, so both views see the same values.
        preferences = app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreferences() {
        return preferences;
    }

    // ---- client lookup ----

    /**
     * Returns the process's client. With a context and no client yet, creates it (the SDKWrapper
     * constructor registers itself as ZalderaClientBase.instance); with null only looks it up.
     * While the client is being created, callers on other threads wait until it is complete.
     */
    public static ZalderaClientBase getClient(Context context) {
        // The outer lock makes the check and the creation one step; without it, two threads could
        // both see null and each build an SDKWrapper.
        synchronized (CLIENT_LOCK) {
            ZalderaClientBase client;
            // The instance field is read only under INSTANCE_LOCK, so this read sees the value as
            // it was last published under that lock.
            synchronized (ZalderaClientBase.INSTANCE_LOCK) {
                client = ZalderaClientBase.instance;
            }
            if (client == null && context != null) {
                // The new object is not kept here, and instance is read again afterwards; the cast
                // throws ClassCastException if the application context is not a Zaldera.
                new SDKWrapper((Zaldera) context.getApplicationContext());
                synchronized (ZalderaClientBase.INSTANCE_LOCK) {
                    client = ZalderaClientBase.instance;
                }
            }
            // Null when no client exists yet and context was null, or when creation did not set
            // instance.
            return client;
        }
    }

    // ---- reads ----

    public static boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public static int getInt(int defaultValue, String key) {
        return preferences.getInt(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    /** The stored value of any type as text; value is null when the key is not set. */
    public static Setting getSetting(String key) {
        // getAll is used so the key's stored type need not be known; for example, a stored int 5
        // comes back as "5" and a Boolean true as "true".
        Object stored = preferences.getAll().get(key);
        return new Setting(stored == null ? null : String.valueOf(stored));
    }

    // ---- writes (value, key) ----

    private static void write(Object value, String key) {
        // Each call opens its own editor and applies it, so several writes are never grouped into
        // one atomic change.
        SharedPreferences.Editor editor = preferences.edit();
        // A null value removes the key instead of storing anything, so putString(null, key) clears
        // that setting.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, Double and String included, is stored as its toString text; a Double
            // 1.5 can then be read back only as the string "1.5".
            editor.putString(key, value.toString());
        }
        // apply updates the in-memory values at once and writes to disk in the background, without
        // reporting any failure to the caller.
        editor.apply();
    }

    public static void putString(String value, String key) {
        write(value, key);
    }

    /**
     * The long is boxed to Long, so write takes its putLong branch.
     */
    public static void putLong(long value, String key) {
        write(value, key);
    }

    public static void putValue(Object value, String key) {
        write(value, key);
    }

    // ---- other ----

    public static boolean hasVpnPermission(Context context) {
        // VpnService.prepare returns null once the user has granted this app VPN consent, and an
        // Intent that asks for it otherwise.
        return VpnService.prepare(context) == null;
    }

    private static ShortcutInfoCompat buildShortcut(Context context, String id, String action, int label) {
        // The explicit target class keeps the shortcut inside this app; the extra named action
        // carries the command, either connect or disconnect from the builders below.
        Intent intent = new Intent(context, HeadlessShortcutTarget.class);
        // Shortcut intents must have an action set, so ACTION_VIEW is used even though the command
        // itself travels in the extra.
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("action", action);
        return new ShortcutInfoCompat.Builder(context, id)
                .setShortLabel(context.getString(label))
                .setIcon(IconCompat.createWithResource(context, R.drawable.zaldera_notification_icon))
                .setIntent(intent)
                .build();
    }

    public static ShortcutInfoCompat buildConnectShortcut(Context context) {
        // The id is fixed, so pushing this shortcut again replaces the earlier one rather than
        // adding a second copy.
        return buildShortcut(context, "zalderaConnect", "connect", R.string.shortcut_connect);
    }

    public static ShortcutInfoCompat buildDisconnectShortcut(Context context) {
        return buildShortcut(context, "zalderaDisconnect", "disconnect", R.string.shortcut_disconnect);
    }

    /** The shortcut offered while logged in and disconnected. */
    public static ShortcutInfoCompat createPrimaryShortcut(Context context) {
        return buildConnectShortcut(context);
    }

    /** The shortcut offered while connecting or connected. */
    public static ShortcutInfoCompat createSecondaryShortcut(Context context) {
        return buildDisconnectShortcut(context);
    }

    public static void setLauncherShortcuts(Context context, List<ShortcutInfoCompat> shortcuts) {
        // setDynamicShortcuts replaces the whole dynamic set with this list, whereas pushShortcut
        // below adds or updates a single entry.
        ShortcutManagerCompat.setDynamicShortcuts(context, shortcuts);
    }

    public static void pushShortcut(Context context, ShortcutInfoCompat shortcut) {
        ShortcutManagerCompat.pushDynamicShortcut(context, shortcut);
    }

    public static void reportShortcutUsed(Context context, String shortcutId) {
        ShortcutManagerCompat.reportShortcutUsed(context, shortcutId);
    }

    /** Replaces each %s in the template with the next argument, in order; extra arguments are appended in brackets. */
    public static String formatMessage(String template, Object... args) {
        // Example: the template "a %s b %s" with args (1) gives "a 1 b %s", and with args (1, 2,
        // 3) gives "a 1 b 2 [3]"; a null template or a null args array throws
        // NullPointerException.
        StringBuilder builder = new StringBuilder();
        int start = 0;
        int i = 0;
        while (i < args.length) {
            int at = template.indexOf("%s", start);
            // When the placeholders run out before the arguments, substitution stops and the
            // leftover arguments go to the bracket list below.
            if (at == -1) {
                break;
            }
            builder.append(template, start, at).append(args[i++]);
            start = at + 2;
        }
        // Appends the rest of the template after the last placeholder used, leaving any unused %s
        // as it is.
        builder.append(template.substring(start));
        if (i < args.length) {
            builder.append(" [");
            builder.append(args[i++]);
            while (i < args.length) {
                builder.append(", ").append(args[i++]);
            }
            builder.append(']');
        }
        return builder.toString();
    }
}
