/*
 * A holder that cannot be instantiated and exposes the standard UTF-8 charset as a shared
 * constant.
 */
package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** Charsets used for byte/string conversion. */
public final class TextCharsets {
    public static final Charset UTF_8 = StandardCharsets.UTF_8;

    private TextCharsets() {
    }
}
