/*
 * Adapts a DataSource to list and spinner widgets. It listens for changes on the source and
 * answers each one with notifyDataSetChanged. Count and items come from the source, or from the
 * filtered copy while a local filter is active. Rows are built through an AdapterViewProxy;
 * without one, the adapter inflates its own layout and puts each item's default text into a
 * TextView. Filtering either hands the text to a Searchable source or keeps a prefix-matched list
 * in filteredItems.
 */
package com.miritix.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import app.StringUtils;
import app.data.ChangeEvent;
import app.data.DataSource;
import app.data.ListDataSource;
import app.data.OnChanged;

import com.miritix.app.App;
import com.nhaarman.listviewanimations.ArrayAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DataSourceAdapter<T> extends ArrayAdapter<T> implements OnChanged<DataSource<T>>, Filterable, Searchable, SpinnerAdapter, AdapterViewProxy<T> {
	private Context context;
	private DataSource<T> dataSource;
	private LayoutInflater inflator;
	private AdapterViewProxy<T> viewProxy;
	/**
	 * -1 means no layout; the Context constructors set it, and createView inflates it when the
	 * adapter is its own proxy.
	 */
	private int resId = -1;
	/**
	 * True only while getDropDownView runs, so a proxy can check isDropdownView() inside
	 * createView or bindView to render the drop-down variant.
	 */
	private boolean isDropdownView;
	/**
	 * Null when no local filter is active; getCount and getItem then read the data source
	 * directly.
	 */
	private List<T> filteredItems;

	public DataSourceAdapter(DataSource<T> dataSource, AdapterViewProxy<T> viewProxy) {
		super(dataSource);
		setDataSource(dataSource);
		// A null proxy makes the adapter its own proxy, so getView falls back to this class's
		// createView and bindView.
		if (viewProxy != null) {
			this.viewProxy = viewProxy;
		} else {
			this.viewProxy = this;
		}
	}

	public DataSourceAdapter(Context context) {
		this(context, android.R.layout.simple_list_item_1);
	}

	public DataSourceAdapter(Context context, int layoutId) {
		// Starts with an empty ListDataSource and the adapter as its own proxy; resId and context
		// are set afterwards and read only when a view is first created.
		this((AdapterViewProxy) null);
		this.resId = layoutId;
		setContext(context);
	}

	public DataSourceAdapter(AdapterViewProxy<T> viewProxy) {
		this(new ListDataSource<T>(), viewProxy);
	}

	public boolean isDropdownView() {
		return isDropdownView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		isDropdownView = true;
		View view = super.getDropDownView(position, convertView, parent);
		isDropdownView = false;
		return view;
	}

	@Override
	public int getCount() {
		return filteredItems != null ? filteredItems.size() : getDataSource().size();
	}

	@Override
	public T getItem(int position) {
		return filteredItems != null ? filteredItems.get(position) : getDataSource().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever items move or a filter is
		// applied.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Only a null convertView gets a new view; a recycled view is rebound with the item at
		// this position.
		if (view == null) {
			view = viewProxy.createView(position, getItem(position));
		}
		viewProxy.bindView(position, view, getItem(position));
		return view;
	}

	@Override
	public void onChanged(DataSource<T> source, ChangeEvent hint) {
		notifyDataSetChanged();
	}

	public DataSource<T> getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource<T> dataSource) {
		// Detaching from the old source first keeps it from notifying this adapter after the swap,
		// and clearing filteredItems drops results that belonged to the old source.
		if (this.dataSource != null) {
			this.dataSource.removeOnChangedListener(this);
		}
		this.dataSource = dataSource;
		this.filteredItems = null;
		// A failed lookup or write is only printed, and getCount and getItem here still switch to
		// the new source.
		try {
			// the base adapter keeps its own item list; point it at the data source
			Field mField = ArrayAdapter.class.getDeclaredField("mItems");
			mField.setAccessible(true);
			mField.set(this, dataSource);
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.dataSource.addOnChangedListener(this);
		notifyDataSetChanged();
	}

	public String toString(Object item) {
		return StringUtils.getDefaultTextConverter().toString(item);
	}

	@Override
	public Filter getFilter() {
		// Filtering is left to the source: the text goes to its search, performFiltering returns
		// null, and publishResults leaves filteredItems as it is.
		if (dataSource != null && dataSource instanceof Searchable) {
			return new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					// Filter runs performFiltering on a worker thread, so search is called off the
					// UI thread.
					if (dataSource != null && dataSource instanceof Searchable) {
						((Searchable) dataSource).search(constraint.toString());
					}
					return null;
				}

				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// nothing to do
				}

			};
		} else {
			return new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					// Case-sensitive prefix match on each item's default text. publishResults
					// applies the results to the list.
					String s = constraint.toString();
					List<T> newList = new ArrayList<T>();
					// Items come from data() rather than filteredItems, so each new constraint
					// scans the full list; typing "ab" after "a" still checks every item.
					for (int i = 0; i < getDataSource().data().size(); i++) {
						if ((DataSourceAdapter.this.toString(getDataSource().data().get(i)).startsWith(s))) {
							newList.add(getDataSource().data().get(i));
						}
					}
					FilterResults results = new FilterResults();
					results.values = newList;
					results.count = newList.size();
					return results;
				}

				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// A null or empty constraint, or null results, clears the filter so the full
					// source shows again; clearing a search box from "ca" to "" sets filteredItems
					// to null.
					filteredItems = results != null && constraint != null && constraint.length() > 0 ? (List<T>) results.values : null;
					notifyDataSetChanged();
				}

			};
		}
	}

	@Override
	public void search(String text) {
		if (dataSource != null && dataSource instanceof Searchable) {
			((Searchable) dataSource).search(text);
		}
	}

	@Override
	public View createView(int position, T item) {
		// When the adapter is its own proxy, calling viewProxy here would call this method again
		// without end, so it inflates resId instead.
		if (viewProxy != null && viewProxy != this) {
			return viewProxy.createView(position, item);
		} else {
			return inflate(resId);
		}
	}

	public View inflate(int res) {
		// The inflater is created lazily from getContext, so a context must be set before the
		// first view is inflated.
		if (inflator == null) {
			inflator = LayoutInflater.from(getContext());
		}
		// With a null parent the root's layout attributes from the XML are not applied to the
		// inflated view.
		return inflator.inflate(res, null);
	}

	@Override
	public void bindView(int position, View view, T item) {
		// A TextView row gets the text directly; otherwise the text goes to a child with id
		// android.R.id.text1, and if there is none only a warning is logged.
		if (view instanceof TextView) {
			((TextView) view).setText(toString(item));
		} else {
			View v = view.findViewById(android.R.id.text1);
			if (v != null && v instanceof TextView) {
				((TextView) v).setText(toString(item));
			} else {
				App.log().warn(this, "bindView failed, no textview found, when using the default datasourceadapter passing a resource id of a textview or a complex view that contains a android.R.id.text1");
			}
		}
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public AdapterViewProxy<T> getViewProxy() {
		return viewProxy;
	}

	public void setViewProxy(AdapterViewProxy<T> viewProxy) {
		this.viewProxy = viewProxy;
	}

	/**
	 * Call when the adapter is discarded, so the data source no longer holds it as a listener.
	 */
	public void onDestroy() {
		this.dataSource.removeOnChangedListener(this);
	}

}
