/*
 * Receiver base whose onReceive passes straight to the abstract onHandleReceive, so a subclass
 * implements that method instead of onReceive.
 */
package com.zaldera.speedifysdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A BroadcastReceiver that hands each intent to onHandleReceive (InstallReferrer).
 */
public abstract class SafeBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        onHandleReceive(context, intent);
    }

    public abstract void onHandleReceive(Context context, Intent intent);
}
