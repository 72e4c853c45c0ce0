/*
 * The error code travels in the Status it is built with; ReviewRequestRunnable builds it with -1
 * or -100.
 */
package unnamed;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

/** A failed review request, with its review error code as status. */
public final class ReviewApiException extends ApiException {
    public ReviewApiException(Status status) {
        super(status);
    }
}
