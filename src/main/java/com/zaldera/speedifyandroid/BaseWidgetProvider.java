/*
 * Lets a widget subclass switch its widget off: onReceive hands broadcasts to AppWidgetProvider
 * only while isEnabled() returns true.
 */
package com.zaldera.speedifyandroid;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * A home-screen widget that a subclass can switch off: while isEnabled() is false the widget
 * broadcasts are dropped.
 */
public abstract class BaseWidgetProvider extends AppWidgetProvider {

    protected abstract boolean isEnabled();

    @Override
    public void onReceive(Context context, Intent intent) {
        // isEnabled() is asked again on every broadcast, so a switched-off widget gets no
        // onUpdate, onDeleted or other dispatched callback.
        if (isEnabled()) {
            super.onReceive(context, intent);
        }
    }
}
