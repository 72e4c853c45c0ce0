/*
 * Home-screen widget provider: for each widget instance it sets a toggle button that sends an
 * explicit broadcast to StartupBroadcastReceiver, and a label that opens ZalderaMain. The status
 * text and on/off image are pushed separately by RunZalderaService.updateWidget; enabling the
 * widget sends a status broadcast so that service can refresh it.
 */
package com.zaldera.speedifyandroid;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public class ZalderaWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			// A new RemoteViews is built for each widget, but every widget gets identical click
			// targets.
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.zaldera_widget);

			// setup the click handler for the toggle button
			views.setOnClickPendingIntent(R.id.widgetToggle, android.app.PendingIntent.getBroadcast(context, 0, new Intent(context.getString(R.string.BROADCAST_WIDGET_TOGGLE)).setClass(context, StartupBroadcastReceiver.class), android.app.PendingIntent.FLAG_IMMUTABLE));
			// setup the click handler for the "open app" button
		    views.setOnClickPendingIntent(R.id.widgetLabel, android.app.PendingIntent.getActivity(context, 0, new Intent(context, ZalderaMain.class), android.app.PendingIntent.FLAG_IMMUTABLE));

		    appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}

	@Override
	public void onEnabled(Context context) {
		Answers.getInstance().logCustom(new CustomEvent("Widget Enabled"));

		// ask the service to update it now we have it enabled
		context.sendBroadcast(new Intent(context.getString(R.string.BROADCAST_WIDGET_STATUS)));

	}

	@Override
	public void onDisabled(Context context) {
	}
}
