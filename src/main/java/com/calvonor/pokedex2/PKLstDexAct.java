/*
 * Shows one list screen whose content is chosen by the "title" extra of the launching intent;
 * categoryIndex turns that title into a list type, and the type picks the row layout, the grouping
 * and the row binding. onCreate loads sections with getListData, and setupAdapter installs a
 * DexListAdapter and a click listener. Tapping a row opens PKDexAct for its key. While the mark
 * action mode is active, a tap toggles a mark in settings instead. For type 0 the data holds two
 * lists, marked rows first, and regroupMarked moves rows between them when marking ends or when
 * needsRefresh is set at onResume.
 */
package com.calvonor.pokedex2;

import android.app.ActionBar;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SearchView;
import android.widget.TextView;

import com.calvonor.pokedex2.UI.PKChckBx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

public class PKLstDexAct extends BaseSearchListActivity {
	/**
	 * Read in onResume: when true, marked rows are regrouped once and the flag is reset. onCreate
	 * clears it because the data was just loaded.
	 */
	public static boolean needsRefresh = false;
	
	/**
	 * Raw data from getListData. For type 0 it holds two lists of String[] rows: index 0 holds
	 * marked rows and index 1 the rest. The type 3 adapter code reads it as dictionaries with
	 * "title" and "array" entries.
	 */
	private ArrayList sections;
	/**
	 * Value from categoryIndex, 0 to 6. Types 0 and 3 get their own layouts and binding; every
	 * other value shares main_rw.
	 */
	private int listType;
	
	/**
	 * Non-null only while marking is active. The click listener and bindRowView test it to choose
	 * between toggling checkboxes and navigating.
	 */
	private ActionMode actionMode = null;
	/**
	 * Count shown in the clear item's title. It is seeded from settings.getMarkCount() when
	 * marking starts and moves by one per toggle.
	 */
	private int selectedCount = 0;
	
	/**
	 * Drives marking mode. Creating it wires search and the clear item, the clear item wipes all
	 * marks, and destroying it regroups rows and sets PKMainAct.refreshPending.
	 */
	private ActionMode.Callback actionCallback = new ActionMode.Callback() {
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed during prepare.
            return false;
        }
        
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        	MenuInflater inflater = mode.getMenuInflater();
    		inflater.inflate(R.menu.mk_pkm_ctx_menu, menu);
        	menu.findItem(R.id.search).setTitle(EncryptedStrings.getInstance().encText28);
            menu.findItem(R.id.clearAll).setTitle(EncryptedStrings.getInstance().encText15);
            
        	SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        	SearchManager searchManager =
        			(SearchManager) getSystemService(Context.SEARCH_SERVICE);
        	searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
    			@Override
    			public boolean onQueryTextChange(String newText) {
    				// Each keystroke filters the list live. Submit returns false, which leaves it
    				// to SearchView's default handling.
    				applyFilter(newText);
    				return true;
    			}
    			
    			@Override
    			public boolean onQueryTextSubmit(String query) {
    				return false;
    			}
        	});
        	
            // Starts from the marks already stored in settings, so the title is right before any
            // tap.
            selectedCount = settings.getMarkCount();
            updateActionTitle(mode);
            return true;
        }
        
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        	boolean result = false;
        	switch (item.getItemId()) {
    		case R.id.clearAll:
    			// Clearing affects every checkbox, so the whole adapter is redrawn. The count is
    			// reset to 0, which makes updateActionTitle disable the item.
    			settings.clearMarks();
    			((DexListAdapter)getListView().getAdapter()).notifyDataSetChanged();
    			selectedCount = 0;
    			updateActionTitle(mode);
    			result = true;
    			break;
    		}
        	return result;
        }
        
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // actionMode is nulled before regrouping, so the rebinding in regroupMarked hides the
            // checkboxes.
            actionMode = null;
            regroupMarked();
            PKMainAct.refreshPending = true;
        }
    };
	
	private void showSections() {
		setListAdapter(new DexListAdapter(this, sections, listType));
    }
	
	/**
	 * Saves marks, then for type 0 moves unmarked rows out of section 0 and marked rows out of
	 * section 1. Unmarked rows are held aside and appended only after section 1 is scanned, so
	 * they are not checked twice. Example: section 0 [A*, B] and section 1 [C*, D], with * marked,
	 * give [A*, C*] and [D, B].
	 */
	private void regroupMarked() {
		settings.saveMarks();
		if (listType == 0) {
	        Iterator sectionIter = ((ArrayList)sections.get(0)).iterator();
	        
	        ArrayList unmarked = new ArrayList();
	        while (sectionIter.hasNext()) {
	        	String[] row = (String[]) sectionIter.next();
	        	String key = row[0];
	        	if (!settings.hasMark(key)) {
	        		// Iterator.remove is used so that deleting during the loop does not throw
	        		// ConcurrentModificationException.
	        		sectionIter.remove();
	        		unmarked.add(row);
	        	}
	        }
	        
	        sectionIter = ((ArrayList)sections.get(1)).iterator();
	        while (sectionIter.hasNext()) {
	        	String[] row = (String[]) sectionIter.next();
	        	String key = row[0];
	        	if (settings.hasMark(key)) {
	        		((ArrayList)sections.get(0)).add(row);
	        		sectionIter.remove();
	        	}
	        }
	        
	        ((ArrayList)sections.get(1)).addAll(unmarked);
	        setupList();
	        
	        // After setupList, the current adapter re-reads sections through updateData, which
	        // rebuilds headers and rows, and then redraws.
	        DexListAdapter adapter = (DexListAdapter)getListView().getAdapter();
			adapter.updateData(sections);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Compares the title with six text constants, each giving a distinct type from 1 to 6. A title
	 * that equals encText73 or matches none of them gives 0. Example: a title equal to encText78
	 * gives 4.
	 */
	int categoryIndex(String title) {
		int listType = 0;
        if (!title.equals(EncryptedStrings.getInstance().encText73)) {
	        if (title.equals(EncryptedStrings.getInstance().encText74)) {
	            listType = 1;
	        } else if (title.equals(EncryptedStrings.getInstance().encText75)) {
	            listType = 2;
	        } else if (title.equals(EncryptedStrings.getInstance().encText76)) {
	            listType = 3;
	        } else if (title.equals(EncryptedStrings.getInstance().encText78)) {
	            listType = 4;
	        } else if (title.equals(EncryptedStrings.getInstance().encText79)) {
	            listType = 5;
	        } else if (title.equals(EncryptedStrings.getInstance().encText77)) {
	            listType = 6;
	        }
        }
        return listType;
	}
	
	/**
	 * Type 0 goes through setupList and other types get an adapter directly from showSections;
	 * both then share one click listener.
	 */
	@Override
    protected void setupAdapter() {
		if (listType == 0) {
			setupList();
		} else {
			showSections();
		}
		
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View v, int position, long id) {
				// Only items with view type 0 respond to clicks; other view types are ignored.
				int viewType = listView.getAdapter().getItemViewType(position);
				Object obj = listView.getAdapter().getItem(position);
				if (viewType == 0) {
					String[] row = (String[])obj;
					if (actionMode != null) {
						CheckBox chkBox = (CheckBox)v.findViewById(R.id.chkBox);
						// The checkbox is flipped by hand from its current state, and the new
						// state is stored in settings under row[0].
						boolean checked = !chkBox.isChecked();
						
						chkBox.setChecked(checked);
						settings.toggleMark(row[0], checked);
						// Unchecking subtracts one and checking adds one, then the title shows the
						// new count.
						selectedCount = selectedCount +(!checked?-1:1);
						updateActionTitle(actionMode);
					} else {
						Intent intent = new Intent(PKLstDexAct.this, PKDexAct.class);
						// Extras carry the section id derived from the action bar title, the row
						// key, this class under "tpclss", and a bundle holding the title under
						// "tpclssbndle".
						intent.putExtra("tag", PKDexAct.sectionIdOf(getActionBar().getTitle().toString()));
						intent.putExtra("key", row[0]);
						intent.putExtra("tpclss", PKLstDexAct.class);
						Bundle extras = new Bundle();
						extras.putString("title", (String)PKLstDexAct.this.getTitle());
						intent.putExtra("tpclssbndle", extras);
						startActivity(intent);
					}
				}
			}
		});
    }
	
	/**
	 * With marks, the clear item shows encText16 formatted with the count and is enabled. With
	 * none it shows encText15 and is disabled.
	 */
	void updateActionTitle(ActionMode mode) {
    	MenuItem item = mode.getMenu().findItem(R.id.clearAll);
    	
    	if (selectedCount > 0) {
    		String title = String.format(EncryptedStrings.getInstance().encText16, selectedCount);
    		item.setTitle(title);
    		item.setEnabled(true);
    	} else {
    		item.setTitle(EncryptedStrings.getInstance().encText15);
    		item.setEnabled(false);
    	}
    }
	
	/**
	 * Sectioned adapter. items is the list currently shown, rows is a full snapshot used for an
	 * empty query, and data holds the raw sections that the filter searches.
	 */
	class DexListAdapter extends SectionedListAdapter implements Filterable {

		private boolean hasSections = false;
        private ArrayList<Object> data = null;
        protected ArrayList<Object> rows;
        private boolean showDetails = false;
		private int rowType;
		
		public DexListAdapter(Context context, ArrayList itemData, int type) {
			// Type 0 uses main_pkm_rw, type 3 uses itm_rw, and every other type uses main_rw;
			// isRowView checks the matching root ids.
			super(context, type==0?R.layout.main_pkm_rw:(type==3?R.layout.itm_rw:R.layout.main_rw), itemData);
            data = itemData;
            rowType = type;
            updateData(itemData);
            
            // Detail text is shown only when the sort key is above 1.
            showDetails = settings.getSortKey() > 1;
		}

        /**
         * Only types 0 and 3 are rebuilt here. For other types rows stays null, so filtering falls
         * back to data.
         */
        public void updateData(ArrayList<Object> values) {
			if (rowType == 0 || rowType == 3) {
            data = values;
            items.clear();
            sectionPositions.clear();
            // For type 0, headers appear only when section 0 has rows. Example: marked [A] and
            // rest [B, C] give items [header, A, header, B, C] with header positions [0, 2].
            if (rowType == 0 && ((ArrayList<Object>)values.get(0)).size() > 0 || rowType == 3) {
                hasSections = true;
                if (rowType == 0) {
                    sectionPositions.add(0);
                    items.add(new String[]{"", EncryptedStrings.getInstance().encText72});
                    items.addAll((ArrayList)values.get(0));
                    sectionPositions.add(items.size());
                    items.add(new String[]{"", (String)PKLstDexAct.this.getTitle()});
                    items.addAll((ArrayList)values.get(1));
                } else if (rowType == 3) {
                    // Each category adds a header at the running position, then its rows, so the
                    // next header comes 1 + size later. Example: categories of 2 and 3 rows give
                    // positions 0 and 3.
                    int position = 0;
                    for (PKJSONSerializer.PTDictionary map : (ArrayList<PKJSONSerializer.PTDictionary>)(ArrayList)values) {
                        sectionPositions.add(position);
                        items.add(new String[]{"", (String)map.get("title")});
                        ArrayList cat = (ArrayList)map.get("array");
                        position += 1;
                        position += cat.size();
                        items.addAll(cat);
                    }
                }
                
                // rows is a clone, so filtering can refill items without losing the full list.
                rows = (ArrayList)items.clone();
            } else {
                hasSections = false;
                // With no marked rows, section 1 is shown alone and hasSections is false, so
                // filtering takes the flat path without headers.
                rows = (ArrayList<Object>)values.get(1);
                items = (ArrayList)rows.clone();
            }
			// Keeps the full header positions so an empty query can restore them.
			sectionPositionsCopy = (ArrayList<Integer>)sectionPositions.clone();
		}
        }
        
        @Override
        protected void initRowView(View view, int position) {
        	// Only type 0 rows have their detail view toggled here, following showDetails.
        	if (rowType == 0) {
				View detailView = view.findViewById(R.id.detail);
				if (showDetails) {
					detailView.setVisibility(View.VISIBLE);
		        }
				else {
					detailView.setVisibility(View.GONE);
				}
			}
		}
		
		@SuppressWarnings("unchecked")
        @Override
        protected void bindRowView(View v, int position) {
			String[] row = (String[]) items.get(position);
			
            ((TextView)v.findViewById(R.id.text)).setText(row[1]);
            
            // Type 0 rows with a number in row[2] get an image and a zero-padded number, so 7
            // shows as #007. row[3], when present, is passed as the third imageUrl argument.
            if (rowType == 0 && row.length > 2 ) {
                GifImageView imgView = (GifImageView) v.findViewById(R.id.imgVw);
                int num = Integer.parseInt(row[2]);
                imgView.loadUrl(PokemonListAdapter.imageUrl(num, 40, row.length > 3 ? row[3] : null), null);
                
                ((TextView)v.findViewById(R.id.num)).setText(String.format("#%03d", num));
                
                if (showDetails) {
                	TextView textView = (TextView)v.findViewById(R.id.detail);
                	PKLstDexAct.this.setDetailText(textView, row[0]);
                }
                
                PKChckBx chkBox = (PKChckBx)v.findViewById(R.id.chkBox);
                // The checkbox carries its row key in label. It is visible only in marking mode,
                // with its state read from settings.
                chkBox.label = row[0];
                if (actionMode != null) {
                	chkBox.setVisibility(View.VISIBLE);
                	chkBox.setChecked(settings.hasMark(row[0]));
                } else {
                	chkBox.setVisibility(View.GONE);
                }
            } else if (rowType == 3) {
                ((TextView)v.findViewById(R.id.detail)).setText(row[2]);
                ((TextView)v.findViewById(R.id.cost)).setText(row[3] != null ? String.format("$%s", row[3]) : null);
            }
        }
		
		@Override
        protected boolean isRowView(View view) {
        	int id = (rowType==0?R.id.main_pokemon_row:(rowType==3?R.id.item_row:R.id.mn_rw));
        	return (view != null && view.getId() == id);
        }
        
        @Override
        protected void bindHeaderView(View v, int position) {
            // A header is a String[] with an empty key and its title in slot 1.
            String[] str = (String[])items.get(position);
            
            TextView t = (TextView)v.findViewById(R.id.section_header_text);
            t.setText(str[1]);
            
            // The encText72 header is the one updateData builds for section 0, so it is drawn bold
            // in pk_r. Other headers are reset to normal, since views are reused.
            if(str[1]!= null && str[1].equals(EncryptedStrings.getInstance().encText72)) {
            	t.setTypeface(null, Typeface.BOLD);
                t.setTextColor(PKLstDexAct.this.getResources().getColor(R.color.pk_r));
            } else {
            	t.setTypeface(null, Typeface.NORMAL);
                t.setTextColor(PKLstDexAct.this.getResources().getColor(R.color.sct_hd_txt));
            }
        }
		
        @Override
        protected void buildSections(ArrayList values) {
        }
        
        @Override
		public Filter getFilter() {
			Filter filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults results = new FilterResults();
					ArrayList<Object> arrayList = new ArrayList<Object>();
					// Header positions go to the main thread with the rows, in publishResults.
					ArrayList<Integer> positions = new ArrayList<Integer>();
					// Matching is case-insensitive: the query is lowercased and so is each
					// compared field.
					String filterString = constraint.toString().toLowerCase();
					
					if(filterString.length() == 0) {
						// An empty query restores the full list (rows when built, else data) with
						// a copy of the original header positions.
						results.values = new Object[] {rows != null ? rows : data, sectionPositionsCopy.clone()};
                    } else {
						Long num = null;
						long val = 0;
						// For type 0, an all-numeric query also matches rows whose row[2] equals
						// it. Example: "007" parses to 7 and matches #007, along with text
						// containing "007".
						if (rowType == 0) {
							boolean isNum = GameInfo.isNumeric(filterString);
							if (isNum) {
								num = Long.parseLong(filterString);
								val = num.longValue();
							}
						}
						String test = null;
                        // The flat path matches the key in row[0], while the sectioned paths match
                        // the display text in row[1].
                        if (!hasSections) {
	                        for(Object object : (rows != null ? rows : data)) {
	                            String[] row = (String[])object;
	                            test = row[0].toLowerCase();
	                            if (test.contains(filterString) || (num != null && Long.parseLong(row[2]) == val)) {
	                                arrayList.add(row);
	                            }
	                        }
	                    } else {
		                	if (rowType == 0) {
		                		String[] titles = new String[] {EncryptedStrings.getInstance().encText72,(String)PKLstDexAct.this.getTitle()};
								boolean first;
			                    // Scans both type 0 sections and adds a header only before each
			                    // section's first match, so sections without matches vanish. Each
			                    // header's position is recorded as it is placed.
			                    for(int i = 0; i < 2; ++i) {
			                        first = true;
			                        for(String[] row : (ArrayList<String[]>)data.get(i)) {
			                            test = row[1].toLowerCase();
			                            if (test.contains(filterString) || (num != null && Long.parseLong(row[2]) == val)) {
			                                if (first) {
			                                    positions.add(arrayList.size());
			                                    arrayList.add(new String[]{"", titles[i]});
			                                    first = false;
			                                }
			                                arrayList.add(row);
			                            }
			                        }
			                    }
		                	} else if (rowType == 3) {
		                		// Same grouping for type 3 categories, matching the name only,
		                		// with no number check.
		                		for(PKJSONSerializer.PTDictionary map : (ArrayList<PKJSONSerializer.PTDictionary>)(ArrayList)data) {
			                        boolean first = true;
			                        for(String[] row : (ArrayList<String[]>)map.get("array")) {
			                            test = row[1].toLowerCase();
			                            if (test.contains(filterString)) {
			                                if (first) {
			                                    positions.add(arrayList.size());
			                                    arrayList.add(new String[]{"", (String)map.get("title")});
			                                    first = false;
			                                }
			                                arrayList.add(row);
			                            }
			                        }
			                    }
		                	}
	                    }

                        results.values = new Object[] {arrayList, positions};
                    }
					return results;
				}
				
				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the main thread and swaps the shown items and header positions
                    // together before redrawing.
                    if (results.values != null) {
                        items.clear();
                        items.addAll((ArrayList<Object>)((Object[])results.values)[0]);
                        sectionPositions = (ArrayList<Integer>)((Object[])results.values)[1];
                        notifyDataSetChanged();
                    }
				}
			};
			return filter;
		}
	}
	
	@Override
	protected PKJSONSerializer.PTArray getItemRows() {
		// Groups every item by its encText84 field into rows of key, encText87 value, effect and
		// cost. Each group is then wrapped as a "title"/"array" dictionary with its rows sorted by
		// keyComparator.
		PKJSONSerializer.PTDictionary dict = dataSource.getItems();
		PKJSONSerializer.PTDictionary byCategory = new PKJSONSerializer.PTDictionary(44);
		
		for (Map.Entry<String, Object> entry:dict.entrySet()) {
			String key = entry.getKey();
			PKJSONSerializer.PTDictionary map = (PKJSONSerializer.PTDictionary)entry.getValue();
			String category = (String)map.get(EncryptedStrings.getInstance().encText84);
			// The first item of a category creates that category's list.
			if (byCategory.get(category) == null) {
				byCategory.put(category, new PKJSONSerializer.PTArray());
			}
			((PKJSONSerializer.PTArray)byCategory.get(category)).add(new String[] {
				key,
				(String)map.get(EncryptedStrings.getInstance().encText87),
				(String)map.get("effect"),
				map.get("cost")!=null?map.get("cost").toString():null
			});
		}
		
		PKJSONSerializer.PTArray catArray = new PKJSONSerializer.PTArray(byCategory.size());
		for (Map.Entry<String, Object> entry:byCategory.entrySet()) {
			String category = entry.getKey();
			PKJSONSerializer.PTArray rows = (PKJSONSerializer.PTArray)entry.getValue();
			Collections.sort(rows, keyComparator);
			PKJSONSerializer.PTDictionary section = new PKJSONSerializer.PTDictionary(2);
			
			section.put("title", category);
			section.put("array", rows);
			catArray.add(section);
		}
		
		return catArray;
	}
	
	@Override
	protected void showAlphabetical(){
		// Each section is sorted on its own, so marked rows stay above the rest; then the adapter
		// is rebuilt.
		Collections.sort((ArrayList<String[]>)sections.get(0), keyComparator);
		Collections.sort((ArrayList<String[]>)sections.get(1), keyComparator );
		showSections();
	}
	
	@Override
	protected void showNumbered(){
		Collections.sort((ArrayList<String[]>)sections.get(0), numberComparator);
		Collections.sort((ArrayList<String[]>)sections.get(1), numberComparator); 
		showSections();
	}
	
	@Override
	protected void showStats(){
		// The stat comparator is built from dataSource.getPokemonAvailable() and applied to both
		// sections.
		StatValueComparator valueComparator = new StatValueComparator(dataSource.getPokemonAvailable());
		Collections.sort((ArrayList<String[]>)sections.get(0), valueComparator);
		Collections.sort((ArrayList<String[]>)sections.get(1), valueComparator); 
		showSections();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar ab = getActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        // The title extra labels the screen and also selects listType and the data to load.
        String title = getIntent().getStringExtra("title");
        ab.setTitle(title);
        setTitle(title);
        
        listType = categoryIndex(title);
        sections = getListData(title, this);
        
        trackScreen("List " + title);
        
        needsRefresh = false;
        setupAdapter();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	boolean result;
    	String title = getIntent().getStringExtra("title");
    	// Only the encText73 screen inflates pkm_menu with its own search setup. Other screens use
    	// the base menu and show the title as the search hint.
    	if (title.equals(EncryptedStrings.getInstance().encText73)) {
    		// Inflate the menu; this adds items to the action bar if it is present.
    		MenuInflater inflater = getMenuInflater();
    		inflater.inflate(R.menu.pkm_menu, menu);
    		super.updateMenuTitles(menu);
    		searchView = (SearchView) menu.findItem(R.id.search).getActionView();
    		searchView.setIconifiedByDefault(true);
    		searchView.setQueryHint(getString(R.string.srch_hint));
    		setupSearch();
    		result = true;
    	} else {
    		result = super.onCreateOptionsMenu(menu);
    		searchView.setQueryHint(title);
    	}
        return result;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        case android.R.id.home:
        	Intent intent = new Intent(this, PKMainAct.class);
        	// CLEAR_TOP brings back a running PKMainAct and closes the activities above it, rather
        	// than stacking a new instance.
        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return false;
        case R.id.markPokemon:
        	// The redraw makes the checkboxes appear, because bindRowView tests actionMode.
        	actionMode = startActionMode(actionCallback);
        	((DexListAdapter)getListView().getAdapter()).notifyDataSetChanged();
        	return false;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    
    @Override
	protected void onResume() {
    	super.onResume();
    	// A regroup requested through needsRefresh runs once here, and the flag is then cleared.
    	if (needsRefresh) {
    		regroupMarked();
    		needsRefresh = false;
    	}
	}
}
