/*
 * Formats each message as its tag, a colon and the text, and writes it at info level only when the
 * PlayCore tag is loggable.
 */
package unnamed;

import android.util.Log;

import java.util.Locale;

/** Log lines of the Play Core review client under the "PlayCore" tag, prefixed with its own tag. */
public final class PlayCoreLogger {
    public final String tag;

    public PlayCoreLogger(String tag) {
        this.tag = tag;
    }

    public final void info(String format, Object[] args) {
        if (Log.isLoggable("PlayCore", Log.INFO)) {
            Log.i("PlayCore", format(this.tag, format, args));
        }
    }

    public static String format(String tag, String format, Object[] args) {
        // Without arguments the format string is used as is, so a lone % is not parsed. Locale.US
        // keeps digits and separators the same on every device.
        String text = args.length > 0 ? String.format(Locale.US, format, args) : format;
        return tag + " : " + text;
    }
}
