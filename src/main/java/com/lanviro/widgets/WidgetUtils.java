package com.lanviro.widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

public class WidgetUtils {
	/**
	 * Notifies all widgets of a certain class that the data of their
	 * collection view has changed.
	 *
	 * @param context Context used to look up the widgets.
	 * @param widgetClass Class of widgets that should be notified.
	 * @param appWidgetViewId View ID that should be notified of changes.
	 */
	public static void notifyDataSetChanged(Context context, Class<?> widgetClass, int appWidgetViewId) {
		// Notifies every instance of the given provider class, not one widget. The view id must be
		// the collection view inside their layouts.
		final AppWidgetManager mgr = AppWidgetManager.getInstance(context);
		mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(new ComponentName(context,
	                widgetClass)), appWidgetViewId);
	}
}
