/*
 * A provider with no widgets gets an empty id array, so the update does nothing.
 */
package standin;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Stand-in for the system side of AppWidgetManager.updateAppWidget(ComponentName, RemoteViews) (the
 * phone's widget service, absent on Robolectric, whose own shadow updates widgets by id only): the views
 * go to each widget of that provider.
 */
@Implements(AppWidgetManager.class)
public class ShadowWidgetHost extends ShadowAppWidgetManager {
    @Resetter
    public static void reset() {
        ShadowAppWidgetManager.reset();
    }

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
