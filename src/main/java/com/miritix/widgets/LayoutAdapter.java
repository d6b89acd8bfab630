/*
 * Fills a plain ViewGroup with one child per data-source item instead of feeding an AdapterView.
 * Each change from the source removes all children and rebuilds them through createView and
 * bindView, with this adapter as each child's click listener. A click maps back to its item by the
 * child's index in the layout.
 */
package com.miritix.widgets;

import android.view.View;
import android.view.ViewGroup;

import app.data.ChangeEvent;
import app.data.DataSource;

public class LayoutAdapter<T> extends DataSourceAdapter<T> implements View.OnClickListener{

	public static interface OnItemClick{
		public void onItemClick(LayoutAdapter adapter, int index, View view, Object data);
	}
	
	private ViewGroup layout;
	private boolean itemClickEnabled = true;
	private OnItemClick itemClickListener;
	
	public LayoutAdapter(ViewGroup layout){
		super(layout.getContext());
		this.layout = layout;
	}
	public LayoutAdapter(ViewGroup layout, int resId){
		super(layout.getContext(), resId);
		this.layout = layout;
	}
	
	@Override
	public void onChanged(DataSource<T> source, ChangeEvent hint) {
		super.onChanged(source, hint);
		// Children are rebuilt rather than recycled, so every change inflates and binds each item
		// again.
		layout.removeAllViews();
		for (int i = 0; i < getDataSource().size(); i++) {
			View view = createView(i, getDataSource().get(i));
			bindView(i, view, getDataSource().get(i));
			
			// The flag is read at rebuild time, so turning it off later leaves existing listeners
			// in place; onClick checks it again.
			if(itemClickEnabled){
				view.setOnClickListener(this);
			}
			layout.addView(view);
		}
	}
	
	public boolean isItemClickEnabled() {
		return itemClickEnabled;
	}
	public void setItemClickEnabled(boolean itemClickEnabled) {
		this.itemClickEnabled = itemClickEnabled;
	}
	
	@Override
	public void onClick(View v) {
		if(getItemClickListener() != null && itemClickEnabled){
			int idx = layout.indexOfChild(v);
			// A child index equals an item index only because children are added in data order;
			// the range check skips any other index.
			if(idx > -1 && idx < getDataSource().size()){
				getItemClickListener().onItemClick(this, idx, v, getDataSource().get(idx));
			}
		}
	}
	
	public OnItemClick getItemClickListener() {
		return itemClickListener;
	}
	public void setItemClickListener(OnItemClick itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
}
