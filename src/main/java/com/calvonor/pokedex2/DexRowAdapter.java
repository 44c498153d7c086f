/*
 * Binds list rows that show entries from the moves map of PokedexData. buildSummary copies
 * selected fields of one entry into a new PTDictionary, and bindRowView reads those same keys back
 * to fill the name, detail, category and type views. An item is either such a dictionary or an
 * Object[] pair of dictionary and level string. isRowView lets the sectioned base class tell row
 * views apart by comparing their id with viewId.
 */
package com.calvonor.pokedex2;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calvonor.pokedex2.PKJSONSerializer.PTDictionary;
import com.calvonor.pokedex2.UI.PKCatBtn;
import com.calvonor.pokedex2.UI.PKTypBtn;

import java.util.ArrayList;

public class DexRowAdapter extends SectionedListAdapter
{
	/**
	 * Id that marks a row view; isRowView treats a view with any other id as not a row.
	 */
	protected int viewId;
	
	public DexRowAdapter(Context context, int layoutId, ArrayList arrayList, int viewId)
	{
		super(context, layoutId, arrayList);
		
		this.viewId = viewId;
	}

	/**
	 * Returns null when the key has no entry in the moves map. Otherwise the summary gets four
	 * fields copied from the entry, plus the key itself under encText85, so it carries its own
	 * lookup key.
	 */
	public static PTDictionary buildSummary(String key)
	{
		PTDictionary data = (PTDictionary) PokedexData.getInstance(null).getMoves().get(key);
		
		PTDictionary summary;
		
		if (data == null)
		{
			summary = null;
		}
		else
		{
			summary = new PTDictionary();
			summary.put(EncryptedStrings.getInstance().encText83, data.get(EncryptedStrings.getInstance().encText83));
			summary.put(EncryptedStrings.getInstance().encText84, data.get(EncryptedStrings.getInstance().encText84));
			summary.put(EncryptedStrings.getInstance().encText85, key);
			summary.put(EncryptedStrings.getInstance().encText86, data.get(EncryptedStrings.getInstance().encText86));
			summary.put(EncryptedStrings.getInstance().encText87, data.get(EncryptedStrings.getInstance().encText87));
		}
		
		return summary;
	}
	
	@Override
	protected void bindRowView(View view, int position)
	{
		String level;
		PTDictionary data;
		Object item = items.get(position);
		
		// Rows are either a summary dictionary or a pair of summary and level
		if (item instanceof Object[])
		{
			// Index 0 holds the summary and index 1 the level; other element types fail the casts
			// with ClassCastException.
			Object[] pair = (Object[]) item;
			data = (PTDictionary) pair[0];
			level = (String) pair[1];
		}
		else
		{
			level = null;
			data = (PTDictionary) item;
		}
		
		TextView nameView = (TextView) view.findViewById(R.id.text);
		nameView.setText((String) data.get(EncryptedStrings.getInstance().encText87));
		
		TextView levelView = (TextView) view.findViewById(R.id.level);
		
		// A null or empty level hides the view with INVISIBLE, which keeps its layout space. A
		// level of "12" shows as "LV.12".
		if ((level != null) && (level.length() > 0))
		{
			levelView.setText(String.format("LV.%s", level));
			levelView.setVisibility(View.VISIBLE);
		}
		else
		{
			levelView.setVisibility(View.INVISIBLE);
		}
		
		TextView detailView = (TextView) view.findViewById(R.id.detail);
		detailView.setText((String) data.get(EncryptedStrings.getInstance().encText83));
		
		PKCatBtn catBtn = (PKCatBtn) view.findViewById(R.id.cat);
		// The stored category and type strings are turned into button values by static lookups on
		// the button classes.
		catBtn.setCategory(PKCatBtn.categoryOf((String) data.get(EncryptedStrings.getInstance().encText84)));
		
		PKTypBtn typBtn = (PKTypBtn) view.findViewById(R.id.type);
		typBtn.setType(PKTypBtn.colorOf((String) data.get(EncryptedStrings.getInstance().encText86)));
	}
	
	@Override
	protected boolean isRowView(View view)
	{
		return (view != null) && (view.getId() == viewId);
	}
}
