/*
 * Marks the 4x1 home screen widget provider as switched off, and reports whether any instance of
 * it is placed.
 */
package com.zaldera.speedifyandroid;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import unnamed.ClassLogger;

public class ZalderaWidget41 extends BaseWidgetProvider
{
	protected static ClassLogger log = new ClassLogger(ZalderaWidget41.class);

	public static boolean isWidgetInstalled(Context ctx) {
		try {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ctx);
			// Any lookup failure is logged and reported as not installed.
			return appWidgetManager.getAppWidgetIds(new ComponentName(ctx, ZalderaWidget41.class)).length > 0;
		}
		catch (Exception e) {
			log.info("failed to check existence of 4x1 widget", e);
		}

		return false;
	}

	// 4x1 Widget is disabled.
	@Override
	protected boolean isEnabled() {
		return false;
	}

}
