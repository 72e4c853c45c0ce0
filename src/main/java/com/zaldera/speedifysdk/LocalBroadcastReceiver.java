/*
 * A single-method interface, so a lambda can serve as the receiver.
 */
package com.zaldera.speedifysdk;

import android.content.Context;
import android.content.Intent;

/** A receiver on the in-app broadcast bus. */
public interface LocalBroadcastReceiver {
    void onLocalReceive(Context context, Intent intent);
}
