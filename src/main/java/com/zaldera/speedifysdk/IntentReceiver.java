/*
 * Two-step receiver hook: onReceive calls handleIntent, which by default calls onIntentReceived,
 * and that does nothing by default. A subclass overrides handleIntent to intercept or filter
 * intents, or onIntentReceived just to handle them.
 */
package com.zaldera.speedifysdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A BroadcastReceiver that hands each intent to handleIntent (by default on to onIntentReceived).
 */
public abstract class IntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        handleIntent(context, intent);
    }

    /** Hands the intent on to onIntentReceived unless a subclass handles it here. */
    public void handleIntent(Context context, Intent intent) {
        onIntentReceived(context, intent);
    }

    public void onIntentReceived(Context context, Intent intent) {
    }
}
