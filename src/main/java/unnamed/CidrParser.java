/*
 * Splits on the first slash. With no slash, a colon anywhere in the text marks an IPv6 address.
 */
package unnamed;

/**
 * Parses an address range written as "address/prefix" (a bare address is a single host: /32 for
 * IPv4, /128 for IPv6).
 */
public final class CidrParser {
    private CidrParser() {
    }

    public static CIDR parse(String text) {
        int slash = text.indexOf('/');
        if (slash < 0) {
            return new CIDR(text, text.indexOf(':') >= 0 ? 128 : 32);
        }
        return new CIDR(text.substring(0, slash), Integer.parseInt(text.substring(slash + 1)));
    }
}
