/*
 * Tells a list's adapter that its data changed, so the list redraws. A decorator adapter is
 * unwrapped and the base adapter it wraps is notified. Adapters of other types are only logged,
 * and a null adapter is ignored.
 */
package android24.ui.collectionview.templates;

import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.miritix.app.App;
import com.nhaarman.listviewanimations.BaseAdapterDecorator;

public class AdapterUtils {

	/**
	 * Notifies the adapter of the specified list that its data has changed.
	 * @param listView
	 */
	public static void notifyChanged(AdapterView listView) {
		Adapter adapter = listView.getAdapter();
		if(adapter !=null ) { 
			// The decorator is checked first because it may itself be a BaseAdapter. Notifying the
			// wrapped adapter reaches the real data source.
			if(adapter instanceof BaseAdapterDecorator) {
				BaseAdapterDecorator  baseAdapterDecorator = (BaseAdapterDecorator) adapter;
				baseAdapterDecorator.getDecoratedBaseAdapter().notifyDataSetChanged();
			}
			else if(adapter instanceof BaseAdapter) {
				((BaseAdapter)adapter).notifyDataSetChanged();
			}
			else {
				App.log().debug(AdapterUtils.class, "notifyChanged failed adapter is not a base adapter: %s", adapter);
			}
		}
	}
}
