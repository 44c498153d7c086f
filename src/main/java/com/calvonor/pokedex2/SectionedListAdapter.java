/*
 * Displays a flat list that mixes section headers and rows. When the first element is a dictionary
 * with a "title", the list is flattened into each title followed by that section's elements, and
 * each title's position is recorded. getItemViewType marks those positions as headers, and getView
 * reuses or inflates the matching layout before binding. Subclasses supply row binding through the
 * empty hooks.
 */
package com.calvonor.pokedex2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvonor.pokedex2.PKJSONSerializer.PTArray;
import com.calvonor.pokedex2.PKJSONSerializer.PTDictionary;

import java.util.ArrayList;

public class SectionedListAdapter extends TextListAdapter
{
	protected ArrayList<Integer> sectionPositions = new ArrayList<Integer>();
	/**
	 * A snapshot of the positions taken at construction; later rebuilds do not change it.
	 */
	protected ArrayList<Integer> sectionPositionsCopy;
	
	private boolean isHeaderView(View v)
	{
		return v!=null && v.getId()==R.id.section_header;
	}
	
	/**
	 * Scans sections from the last back and returns the title of the section containing the
	 * position. For example, with headers at 0 and 3, position 4 gives the item at 3. Any
	 * exception yields null.
	 */
	public Object getDataItem(int position)
	{
		try {
			for (int i=sectionPositions.size()-1; i>=0; i--) {
				int k = sectionPositions.get(i);
				if (k==0 || position>=k) {
					return getItem(k);
				}
			}	
		} catch (Exception e) {
		}
		return null;
	}
	
	
	@Override
	protected void bindRowView(View v, int position) {
	
	}

	/**
	 * Restructures only when the first element is a dictionary with a "title"; otherwise items
	 * stay as passed in, as does an empty list.
	 */
	protected void buildSections(ArrayList alist)
	{
		Object o = alist.isEmpty() ? null : alist.get(0);
		if (o != null && o instanceof PTDictionary) {
			PTDictionary sections = (PTDictionary)o;
			if (sections.get("title")!=null) {
				ArrayList newItems = new ArrayList();
				sectionPositions.clear();
				// For example, [{title:"A", array:[x,y]}, {title:"B", array:[z]}] becomes
				// ["A",x,y,"B",z] with positions [0,3]. A null element is skipped and a missing
				// "array" adds only the title.
				for (int i=0; i<alist.size(); i++) {
					o = alist.get(i);
					if (o != null) {
						sections = (PTDictionary)o;
						sectionPositions.add(newItems.size());
						newItems.add(sections.get("title"));
						PTArray array = (PTArray) sections.get("array");
						if (array != null) {
							newItems.addAll(array);
						}
					}
				}
				items = newItems;

			}
		}
	}
	
	protected boolean isRowView(View v)
	{
		return v!=null && v.getId()!=R.id.section_header;
	}
	
	protected void bindHeaderView(View v, int position)
	{
		((TextView)v.findViewById(R.id.section_header_text)).setText((String)this.items.get(position));
	}
	
	protected void initRowView(View v, int position)
	{

	}
	
	/**
	 * Type 1 is a header, type 0 is a row; this must agree with getViewTypeCount returning 2.
	 */
	@Override
	public int getItemViewType(int position) {
		return sectionPositions.contains(position) ? 1 : 0;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	public SectionedListAdapter(Context context, int resourceId, ArrayList alist)
	{
		super(context, resourceId, alist);
		buildSections(alist);
		sectionPositionsCopy = (ArrayList<Integer>) sectionPositions.clone();

	}
	
	/**
	 * A recycled view is kept only if its id matches the needed kind; otherwise a row or header
	 * layout is inflated. Rows get initRowView only when freshly inflated.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		int kind =getItemViewType(position);
		switch(kind) {
		case 0:
			if (!isRowView(v)) {
				v = this.inflater.inflate(layoutRes, null);
				this.initRowView(v, position);
			}
			break;
		case 1:
			if (!isHeaderView(v)) {
				v = this.inflater.inflate(R.layout.sect_hder, null);
			}
			break;
		}
		if (kind==1) {
			this.bindHeaderView(v, position);
		} else if (kind==0)
		{
			bindRowView(v, position);
		}
		
		return v;
	}
}
