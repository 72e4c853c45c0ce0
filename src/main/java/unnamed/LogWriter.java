/*
 * Writer that collects characters and sends each complete line to the debug log as one entry under
 * the fixed "FragmentManager" tag. flush and close send any unfinished line.
 */
package unnamed;

import android.util.Log;

import java.io.Writer;

/**
 * A Writer that sends each written line to the debug log.
 */
public final class LogWriter extends Writer {
    public final StringBuilder buffer = new StringBuilder(128);
    public final String tag;

    public LogWriter() {
        tag = "FragmentManager";
    }

    @Override
    public final void close() {
        flushBuffer();
    }

    public final void flushBuffer() {
        // An empty buffer logs nothing, so blank lines such as "\n\n" and repeated flushes produce
        // no empty entries.
        if (buffer.length() > 0) {
            Log.d(this.tag, buffer.toString());
            buffer.delete(0, buffer.length());
        }
    }

    @Override
    public final void flush() {
        flushBuffer();
    }

    @Override
    public final void write(char[] buf, int offset, int count) {
        for (int i = 0; i < count; i++) {
            char c = buf[offset + i];
            // The newline itself is never buffered: writing "ab\ncd" logs "ab" and keeps "cd"
            // until the next newline, flush or close.
            if (c == '\n') {
                flushBuffer();
            } else {
                buffer.append(c);
            }
        }
    }
}
