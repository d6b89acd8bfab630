/*
 * Hosts home-screen widgets whose per-instance state lives in app preferences, not in objects: the
 * provider builds a fresh Widget through createWidget for every update or resize, and that Widget
 * reloads its size from keys of the form widget.<id>.<key>. Broadcasts enter through onReceive. A
 * TouchWiz resize broadcast becomes an options change, and any action listed by getActions goes to
 * onAction. The intent is then always handed to the framework so onUpdate and
 * onAppWidgetOptionsChanged still fire. Both of those end with Widget.buildLayout pushed to
 * AppWidgetManager.
 */
package com.lanviro.widgets;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.miritix.app.App;

import java.util.List;

public abstract class BaseWidgetProvider extends AppWidgetProvider {

	/**
	 * Instances are short-lived, so any value that must survive between broadcasts has to go
	 * through the pref helpers, not fields.
	 */
	public static abstract class Widget {

		private static final String WIDTH = "WIDTH";

		private static final String HEIGHT = "HEIGHT";

		private int width;

		private int height;

		private AppWidgetManager appWidgetManager;

		private Context context;

		private int id;
		
		public Widget(Context ctx, int id) {
			this.id = id;
			this.context = ctx;

			appWidgetManager = AppWidgetManager.getInstance(ctx);

			// getInitalSize and onCreate run inside this constructor, before a subclass's own
			// field initializers, so overrides must not depend on subclass fields. A stored size
			// wins over the initial size.
			width = getIntPref(WIDTH, getInitalSize()[0]);
			height = getIntPref(HEIGHT, getInitalSize()[1]);

			// The CREATED flag makes onCreate run once per widget id, not once per construction.
			// It is set only after onCreate returns, so an exception there lets it run again next
			// time.
			if (!getBooleanPref("CREATED", false)) {
				setIntPref(WIDTH, width);
				setIntPref(HEIGHT, height);
				onCreate();
				setBooleanPref("CREATED", true);
			}
		}
		
		public void onCreate() {
		}

		public abstract int[] getInitalSize();
		
		public int getWidth() {
			return width;
		}

		public void setWidth(int width) {
			this.width = width;
			setIntPref(WIDTH, width);
		}

		public int getHeight() {
			return height;
		}

		public void setHeight(int height) {
			this.height = height;
			setIntPref(HEIGHT, height);
		}

		/**
		 * Integer division floors: a width of 150 gives 150/70 = 2 cells, and anything under 70
		 * gives 0.
		 */
		public int getCellSpanX() {
			return size2Cells(width);
		}

		public int getCellSpanY() {
			return size2Cells(height);
		}

		public String[] getActions() {
			return new String[0];
		}

		/*
		 * called when widget is resized
		 */
		public void onOptionsChanged() {
			appWidgetManager.updateAppWidget(id, buildLayout(context, id));
		}

		/*
		 * called periodically to refresh
		 */
		public void onUpdate() {
			appWidgetManager.updateAppWidget(id, buildLayout(context, id));
		}

		public abstract RemoteViews buildLayout(Context context, int appWidgetId);

		/**
		 * Example: id 5 and WIDTH give widget.5.WIDTH; every pref helper scopes its key this way.
		 */
		public static String prefkey(int id, String key) {
			return "widget." + id + "." + key;
		}

		public boolean getBooleanPref(String key, boolean def) {
			return App.prefs().get(prefkey(id, key), def);
		}

		public int getIntPref(String key, int def) {
			return App.prefs().get(prefkey(id, key), def);
		}

		public void setBooleanPref(String key, boolean val) {
			App.prefs().set(prefkey(id, key), val);
		}

		public void setIntPref(String key, int val) {
			App.prefs().set(prefkey(id, key), val);
		}

		/**
		 * Reads stored sizes without building a Widget; returns 0 for a dimension never stored.
		 */
		public static int[] getSize(int id) {
			int width = App.prefs().get(prefkey(id, WIDTH), 0);
			int height = App.prefs().get(prefkey(id, HEIGHT), 0);
			return new int[] { width, height };
		}

	}

	public List<String> getActions() {
		// Null means no custom actions, so onReceive never calls onAction.
		return null;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		log(this, "onrecieve: "+action+"  "+intent.getDataString());
		
		if (intent.getAction().contentEquals("com.sec.android.widgetapp.APPWIDGET_RESIZE")) {
		
			handleTouchWiz(context,intent);
		} else {
			List<String> actions = getActions();
			if (actions != null) {
				for (String item : actions) {
					if (action.equals(item)) {
						onAction(context, intent, action);
						break;
					}
				}
			}
		}
		// Runs for every broadcast, handled or not, so the framework's own callbacks are not
		// suppressed.
		super.onReceive(context, intent);
	}
	private void handleTouchWiz(Context context, Intent intent) {

		 final AppWidgetManager mgr = AppWidgetManager.getInstance(context);
         final int id = intent.getIntExtra("widgetId", 0);
         
         final int x = intent.getIntExtra("widgetspanx", 0);
         final int y = intent.getIntExtra("widgetspany", 0);
         
         // The extras default to 0, so a missing id or span drops the broadcast. Example: spans
         // 3x2 become 222x148, set as both min and max.
         if(id > 0 && x > 0 && y > 0){
        	 Bundle opts = new Bundle();
	         final int width = x * 74;
	         opts.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, width);
	         opts.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, width);
	         final int height = y * 74;
	         opts.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, height);
	         opts.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, height);
	         
	         onAppWidgetOptionsChanged(context,mgr, id, opts);
         }
		
		
	}

	@Override
	@SuppressLint("InlinedApi")
	public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		Widget widget = getWidget(context, appWidgetId);
		
		log(this,"widget resize: min(%sx%s) max(%sx%s)",
				newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH),
				newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT),
				newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH),
				newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT));
		
		// Only the max values are stored as the widget's size; the min values are just logged.
		widget.setWidth(newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH));
		widget.setHeight(newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT));
		
		
		widget.onOptionsChanged();
		
	}

	/*
	 * called when a new widget is added to the desktop.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int i : appWidgetIds) {
			getWidget(context, i).onUpdate();
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	public abstract Widget createWidget(Context ctx, int id);

	public AppWidgetManager getManager() {
		return AppWidgetManager.getInstance(App.instance());
	}

	protected void onAction(Context context, Intent intent, String action) {

	}

	public int[] getWidgetIds() {
		int[] ids = getManager().getAppWidgetIds(new ComponentName(App.instance(), getClass()));
		return ids;
	}

	public Widget getWidget(Context context, int id) {
		return createWidget(context, id);
	}

	/**
	 * Formatting happens only when args are given, so a message containing % with no args is
	 * logged as is.
	 */
	public static void log(Object source, String msg, Object... args) {
		if (args != null && args.length > 0) {
			Log.d(source.getClass().getName(), String.format(msg, args));
		} else {
			Log.d(source.getClass().getName(), msg);
		}
	}

	public static int size2Cells(int size) {
		return size/70;
	}

	public static int cells2Size(int cellSpan) {
		return cellSpan * 70;
	}

}
