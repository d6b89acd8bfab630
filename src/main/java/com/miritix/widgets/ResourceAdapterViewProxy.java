/*
 * Creates item views by inflating one layout resource and binds them through an optional
 * AdapterViewBinder. Without a binder, a TextView shows the item's string form and any other view
 * only logs a warning.
 */
package com.miritix.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.miritix.app.App;

public class ResourceAdapterViewProxy<T> implements AdapterViewProxy<T>{

	private int layout;
	private Context context;
	private LayoutInflater inflator;
	private AdapterViewBinder<T> binder;

	public ResourceAdapterViewProxy(Context context, int res){
		this.context = context;
		// The inflater is built from this context once; a later setContext does not change it,
		// while setLayout takes effect on the next createView.
		this.inflator = LayoutInflater.from(context);
		this.layout = res;
	}
	public ResourceAdapterViewProxy(Context context, int res, AdapterViewBinder<T> binder){
		this(context, res);
		this.binder = binder;
	}
	
	@Override
	public View createView(int position, T item) {
		return inflator.inflate(layout, null);
	}

	@Override
	public void bindView(int position, View view, T item) {
		if(binder != null){
			binder.bindView(position, view, item);
		} else {
			if(view instanceof TextView){
				((TextView) view).setText(item+"");
			} else {
				App.log().warn(this, "could not bind view... %s to %s", view.getClass().getName(), item);
			}
		}
	}

	public Context getContext() {
		return context;
	}
	public void setContext(Context context) {
		this.context = context;
	}
	public int getLayout() {
		return layout;
	}
	public void setLayout(int layout) {
		this.layout = layout;
	}
	public AdapterViewBinder<T> getBinder() {
		return binder;
	}
	public void setBinder(AdapterViewBinder<T> binder) {
		this.binder = binder;
	}
	
}
