/*
 * Two lookup tables keyed by the same three codes, -1, -2 and -100, and filled once when the class
 * loads. A code not listed gives null from get. The private constructor keeps the class from being
 * instantiated.
 */
package unnamed;

import java.util.HashMap;

/** The review error codes: their explanation and their ReviewErrorCode name. */
public final class ReviewErrorCodes {
    public static final HashMap<Integer, String> messages = new HashMap<>();
    public static final HashMap<Integer, String> names = new HashMap<>();

    static {
        messages.put(-1, "The Play Store app is either not installed or not the official version.");
        messages.put(-2, "Call first requestReviewFlow to get the ReviewInfo.");
        messages.put(-100, "Retry with an exponential backoff. Consider filing a bug if fails consistently.");
        names.put(-1, "PLAY_STORE_NOT_FOUND");
        names.put(-2, "INVALID_REQUEST");
        names.put(-100, "INTERNAL_ERROR");
    }

    private ReviewErrorCodes() {
    }
}
