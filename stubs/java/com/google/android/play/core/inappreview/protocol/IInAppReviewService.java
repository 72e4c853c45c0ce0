// Stands in for the Play Store's in-app review service interface (AIDL), with the one call the app's review request makes.
package com.google.android.play.core.inappreview.protocol;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppReviewService extends IInterface {
    String DESCRIPTOR = "com.google.android.play.core.inappreview.protocol.IInAppReviewService";

    /** Asks for the review flow of packageName; callback gets "confirmation_intent" (PendingIntent) and "is_review_no_op". */
    void requestInAppReview(String packageName, Bundle extras, Callback callback) throws RemoteException;

    interface Callback {
        void onGetLaunchReviewFlowInfo(Bundle bundle);
    }

    /** A service in this process: the binder is the service itself. */
    abstract class Stub extends Binder implements IInAppReviewService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppReviewService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A remote binder gives null here, whereas generated AIDL code returns a proxy for it.
            return local instanceof IInAppReviewService ? (IInAppReviewService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
