/*
 * Base list adapter over its own copy of the given items. Each row is inflated from layoutRes and
 * shows the item's toString, and rows are reused when the list view passes one back.
 */
package com.calvonor.pokedex2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;

public abstract class TextListAdapter extends BaseAdapter {
	protected Context context;
	protected ArrayList<Object> items = new ArrayList<Object>();
	protected int layoutRes;
	protected LayoutInflater inflater;
	
	/**
	 * Copying the collection means later changes to the caller's collection do not affect the
	 * list; null gives an empty list.
	 */
	public TextListAdapter(Context context, int layoutRes, Collection<Object> items) {
		this.context = context;
		this.layoutRes = layoutRes;
		this.inflater = LayoutInflater.from(context);
		this.items.clear();
		if (items != null) {
			this.items.addAll(items);
		}
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	/**
	 * Binds the item at position to a row view; subclasses that inflate their own rows fill it.
	 */
	protected void bindRowView(View v, int position) {
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The root view of layoutRes must be a TextView, since the row is cast to one below.
		if (convertView == null) {
			convertView = inflater.inflate(layoutRes, null);
		}
		
		if (items != null) {
			((TextView) convertView).setText(items.get(position).toString());
		}
		
		return convertView;
	}
}
