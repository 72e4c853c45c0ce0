/*
 * Plain mutable holder; both fields stay null until assigned.
 */
package unnamed;

import android.os.Handler;

/** The review manager of one request: its main-thread handler and its service client. */
public final class ReviewInfoHolder {
    public Handler handler;
    public ReviewServiceClient client;
}
