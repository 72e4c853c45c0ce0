/*
 * Turns an Android Keystore key URI into its alias.
 */
package unnamed;

import java.util.Locale;

/** Android Keystore key URIs: "android-keystore://" followed by the key alias. */
public final class KeystoreUris {
    public static final String PREFIX = "android-keystore://";

    private KeystoreUris() {
    }

    /** The alias a key URI names; a URI without the prefix is refused. */
    public static String stripPrefix(String uri) {
        if (!uri.toLowerCase(Locale.US).startsWith(PREFIX)) {
            throw new IllegalArgumentException("key URI must start with " + PREFIX);
        }
        return uri.substring(PREFIX.length());
    }
}
