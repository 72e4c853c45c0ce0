/*
 * Case-sensitive search on the String form of a CharSequence: both methods call toString first, so
 * any CharSequence works.
 */
package unnamed;

/** String search helpers. */
public final class UrlHelper {
    private UrlHelper() {
    }

    /**
     * Index of text in source from startIndex, or -1. defaultsMask is the compiler's mask of the
     * defaulted arguments (6: startIndex and ignoreCase defaulted), so the search is case sensitive.
     */
    public static int indexOf(CharSequence source, String text, int startIndex, int defaultsMask) {
        // Only bit 2 of defaultsMask is read. With mask 6 the search starts at 0 whatever
        // startIndex holds; with mask 0 it starts at startIndex.
        return source.toString().indexOf(text, (defaultsMask & 2) != 0 ? 0 : startIndex);
    }

    /** True when text occurs in source (case sensitive). */
    public static boolean contains(CharSequence source, String text) {
        return source.toString().contains(text);
    }
}
