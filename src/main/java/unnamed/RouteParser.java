/*
 * Whitespace around the whole entry, and around the bit count, is trimmed.
 */
package unnamed;

/** Parses the daemon's excludeAddr entries ("address" or "address/bits") into routes. */
public final class RouteParser {
    private RouteParser() {
    }

    /**
     * "10.0.0.0/8" gives 10.0.0.0 with 8 bits. An entry without a prefix is a single host: /32 for
     * IPv4, /128 for IPv6.
     */
    public static CIDR parse(String route) {
        String text = route.trim();
        int slash = text.indexOf('/');
        if (slash < 0) {
            return new CIDR(text, text.indexOf(':') > -1 ? 128 : 32);
        }
        // The text after the slash must be an integer, or Integer.parseInt throws
        // NumberFormatException.
        return new CIDR(text.substring(0, slash), Integer.parseInt(text.substring(slash + 1).trim()));
    }
}
