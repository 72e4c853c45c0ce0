/*
 * Binder callback stub for in-app review requests. It attaches itself under the review-service
 * callback descriptor, and it keeps the listener, a CallbackLogger tagged
 * OnRequestInstallCallback, and the s90 it receives.
 */
package unnamed;

public final class ReviewInstallCallback extends InstallCallbackStub {

    public final CallbackLogger logger;
    public final s90 callback;
    public final ReviewInstallListener listener;

    public ReviewInstallCallback(ReviewInstallListener reviewInstallListener, s90 taskCompletionSource) {
        super(4);
        CallbackLogger callbackLogger = new CallbackLogger("OnRequestInstallCallback");
        this.listener = reviewInstallListener;
        attachInterface(this, "com.google.android.play.core.inappreview.protocol.IInAppReviewServiceCallback");
        this.logger = callbackLogger;
        this.callback = taskCompletionSource;
    }
}
