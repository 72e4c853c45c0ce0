// Stands in for the Play Store's in-app billing service interface (AIDL), with the calls the app's billing client makes.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {
    String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    /** 0 when billing of type ("subs" or "inapp") is available to packageName. */
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /** "RESPONSE_CODE", and "DETAILS_LIST": one product-details JSON string per id of skusBundle's "ITEM_ID_LIST". */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    /** "RESPONSE_CODE", and with 0 "BUY_INTENT", the PendingIntent of the store's purchase screen. */
    Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) throws RemoteException;

    /** "RESPONSE_CODE", "INAPP_PURCHASE_DATA_LIST" and "INAPP_DATA_SIGNATURE_LIST" of the purchases owned. */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    /** "RESPONSE_CODE" of acknowledging the purchase with purchaseToken. */
    Bundle acknowledgePurchase(int apiVersion, String packageName, String purchaseToken, Bundle extraParams) throws RemoteException;

    /** "RESPONSE_CODE", and "KEY_LAUNCH_INTENT" (PendingIntent) when an in-app message is to be shown. */
    Bundle showInAppMessages(int apiVersion, String packageName, Bundle extraParams) throws RemoteException;

    /** A service in this process: the binder is the service itself. */
    abstract class Stub extends Binder implements IInAppBillingService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process gives null here, while the AIDL-generated Stub would
            // wrap it in a proxy that makes the calls over Binder.
            return local instanceof IInAppBillingService ? (IInAppBillingService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
