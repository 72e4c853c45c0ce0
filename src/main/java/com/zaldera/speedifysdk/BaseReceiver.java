package com.zaldera.speedifysdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A BroadcastReceiver that hands each intent to handleReceive (by default on to handleBroadcast).
 */
public abstract class BaseReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        handleReceive(context, intent);
    }

    /** Hands the intent on to handleBroadcast unless a subclass handles it here. */
    public void handleReceive(Context context, Intent intent) {
        handleBroadcast(context, intent);
    }

    public void handleBroadcast(Context context, Intent intent) {
    }
}
