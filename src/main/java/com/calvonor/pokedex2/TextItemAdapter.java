/*
 * Fills each row's text view with element 1 of that position's String[] item, reusing convertView
 * when one is given and inflating the layout otherwise. When items is null, the view is returned
 * unfilled.
 */
package com.calvonor.pokedex2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collection;

public class TextItemAdapter extends TextListAdapter
{
	public TextItemAdapter(Context context, int layoutId, Collection<Object> collection)
	{
		super(context, layoutId, collection);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		
		if (convertView == null)
		{
			view = inflater.inflate(layoutRes, null);
		}
		else
		{
			view = convertView;
		}
		
		if (items != null)
		{
			// Each item must be a String[] with at least two elements, or the cast or index fails.
			String[] item = (String[]) items.get(position);
			TextView textView = (TextView) view.findViewById(R.id.text);
			textView.setText(item[1]);
		}
		
		return view;
	}
}
