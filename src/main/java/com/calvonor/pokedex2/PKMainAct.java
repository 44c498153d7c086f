/*
 * Main screen: a sectioned list whose sections are built once from dataSource and shown through
 * SectionAdapter. initRepository asks the application for data; on success the callback stores
 * dataSource and calls setupAdapter, which builds sections through loadSections and installs the
 * click handler. The three sort methods reorder the two sub-lists of section 0 in place and
 * rebuild the adapter. The filter walks the shared sections field to build a flat list of rows
 * plus header positions. onResume rebuilds the sections when the static refreshPending flag is
 * set, and back must be pressed twice to send the task to the background.
 */
package com.calvonor.pokedex2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

import pl.droidsonroids.gif.GifImageView;

public class PKMainAct extends BaseSearchListActivity {

    /**
     * Public and static so it can be raised without a reference to this activity; onResume reads
     * and clears it.
     */
    public static boolean refreshPending = false;

    /**
     * null until loadSections runs and set back to null to force a rebuild; the sort methods and
     * the filter need it non-null.
     */
    public ArrayList<Object> sections = null;
    /**
     * Set by the first back press so the second calls finish; onResume clears it, so both presses
     * must fall within one visit.
     */
    boolean exitArmed = false;


    /**
     * Does nothing until dataSource is set; sections are built only when null, and a fresh adapter
     * is made over them on every call.
     */
    private void showSections() {
        if (dataSource != null) {
            if (sections == null) sections = loadSections();
            setListAdapter(new PKMainAct.SectionAdapter(this, R.layout.main_rw, sections));
        }
    }


    /**
     * Builds the section list shown on the main screen. showAlphabetical, showNumbered, showStats
     * and the filter all expect index 0 to be the partitioned section, whose array holds two
     * sub-lists. The locations section is present only when getLocations() is non-null, which shifts
     * every later index.
     */
    private PKJSONSerializer.PTArray loadSections() {
        // 7 is only the starting capacity: the list holds 7 sections, or 8 when getLocations() is
        // non-null.
        PKJSONSerializer.PTArray ret = new PKJSONSerializer.PTArray(7);
        // One dictionary is reused as scratch, so each section is added as d.clone() before d is
        // cleared; adding d itself would leave every entry the same object holding the last
        // section.
        PKJSONSerializer.PTDictionary d = new PKJSONSerializer.PTDictionary();

        d.put("title", EncryptedStrings.getInstance().encText73);
        d.put("array", getPartitionedRows());
        ret.add(d.clone());


        d.clear();
        d.put("title", EncryptedStrings.getInstance().encText74);
        d.put("array", getTypeRows());
        ret.add(d.clone());

        d.clear();
        d.put("title", EncryptedStrings.getInstance().encText75);
        d.put("array", getEggGroupRows());
        ret.add(d.clone());

        if (dataSource.getLocations() != null) {
            d.clear();
            d.put("title", EncryptedStrings.getInstance().encText77);
            d.put("array", getLocationRows());
            ret.add(d.clone());
        }

        d.clear();
        d.put("title", EncryptedStrings.getInstance().encText76);
        d.put("array", getItemRows());
        ret.add(d.clone());

        d.clear();
        d.put("title", EncryptedStrings.getInstance().encText1);
        // No array: the click handler opens the list screen for this title, and the filter skips
        // sections whose array is null.
        d.put("array", null);
        ret.add(d.clone());

        d.clear();
        d.put("title", EncryptedStrings.getInstance().encText78);
        d.put("array", getMoveRows());
        ret.add(d.clone());

        d.clear();
        d.put("title", EncryptedStrings.getInstance().encText79);
        d.put("array", getAbilityRows());
        ret.add(d.clone());

        // Assigned here as well as by showSections, so the field already holds the new list when
        // refreshListForFilter runs.
        sections = ret;
        refreshListForFilter();

        return ret;
    }



    @Override
    protected void setupAdapter() {
        showSections();

        // Set again on every setupAdapter call, replacing the previous listener.
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                // Types 0 and 2 react to clicks and headers (type 1) do not. A dictionary is a
                // whole section and opens a list screen; a String[] is an item and opens the
                // detail screen.
                int type = parent.getAdapter().getItemViewType(position);
                Object obj = parent.getAdapter().getItem(position);

                if (type == 0 || 2 == type) {

                    if (obj instanceof PKJSONSerializer.PTDictionary) {
                        String section = ((PKJSONSerializer.PTDictionary)obj).get("title").toString();
                        if (section.equals(EncryptedStrings.getInstance().encText1)) {
                            intent = new Intent(PKMainAct.this, PKLstNatAct.class);
                        }
                        else {
                            intent = new Intent(PKMainAct.this, PKLstDexAct.class);
                            intent.putExtra("title", section);
                        }
                        startActivity(intent);
                    }
                    else {
                        String[] cell = (String[])obj;
                        // The tag sent to the detail screen comes from PKDexAct.sectionIdOf on
                        // getDataItem's second element, and the key from getItem's first element,
                        // both read at the clicked position.
                        String[] header = (String[])((SectionAdapter)getListView().getAdapter()).getDataItem(position);
                        int section = PKDexAct.sectionIdOf(header[1]);

                        intent = new Intent(PKMainAct.this, PKDexAct.class);
                        intent.putExtra("tag", section);
                        intent.putExtra("key", cell[0]);
                        intent.putExtra("tpclss", PKMainAct.class);
                        startActivity(intent);

                    }

                }
            }
        });
    }



    @Override
    protected void showAlphabetical() {
        // Needs sections to be built already. Both sub-lists of section 0 are sorted in place, and
        // showSections then rebuilds the adapter over the same sections.
        PKJSONSerializer.PTDictionary sec = (PKJSONSerializer.PTDictionary)sections.get(0);
        PKJSONSerializer.PTArray items = (PKJSONSerializer.PTArray)sec.get("array");

        Collections.sort((PKJSONSerializer.PTArray)items.get(0), keyComparator);
        Collections.sort((PKJSONSerializer.PTArray)items.get(1), keyComparator);

        showSections();
    }


    @Override
    protected void showNumbered() {
        PKJSONSerializer.PTDictionary sec = (PKJSONSerializer.PTDictionary)sections.get(0);
        PKJSONSerializer.PTArray items = (PKJSONSerializer.PTArray)sec.get("array");

        Collections.sort((PKJSONSerializer.PTArray)items.get(0), numberComparator);
        Collections.sort((PKJSONSerializer.PTArray)items.get(1), numberComparator);

        showSections();
    }


    @Override
    protected void showStats() {
        // The comparator is rebuilt from dataSource on every call, so dataSource must be non-null
        // here as well as sections.
        BaseSearchListActivity.StatValueComparator comparator = new BaseSearchListActivity.StatValueComparator(dataSource.getPokemonAvailable());
        PKJSONSerializer.PTDictionary sec = (PKJSONSerializer.PTDictionary)sections.get(0);
        PKJSONSerializer.PTArray items = (PKJSONSerializer.PTArray)sec.get("array");

        Collections.sort((PKJSONSerializer.PTArray)items.get(0), comparator);
        Collections.sort((PKJSONSerializer.PTArray)items.get(1), comparator);

        showSections();
    }


    @Override
    protected void initRepository() {
        // Loading is asynchronous: the progress bar shows in onStart and hides in onLoaded.
        // dataSource is stored even when loaded is false, but the list is set up only on success.
        PKApp app = (PKApp)getApplication();

        app.getData(new PKApp.DataCallback() {

            @Override
            public void onStart() {
                findViewById(R.id.pgBar).setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoaded(Boolean loaded, PokedexData dex) {
                dataSource = dex;
                findViewById(R.id.pgBar).setVisibility(View.INVISIBLE);

                if (loaded) {
                    setupAdapter();
                }
            }

        });
    }

    @Override
    public void finish() {
        // finish is overridden to move the task to the background without ending the activity, so
        // the second back press leaves it alive.
        moveTaskToBack(true);
    }

    @Override
    public void onBackPressed() {
        if (exitArmed) {
            finish();
        }
        else {
            // The first back press only shows a toast and arms the exit.
            Toast.makeText(this, EncryptedStrings.getInstance().encText69, Toast.LENGTH_SHORT).show();
            exitArmed = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is in place when the base class's onCreate runs.
        layoutId = R.layout.main_act;

        super.onCreate(savedInstanceState);

        // Home is enabled without the up arrow; onOptionsItemSelected turns it into the settings
        // screen.
        getActionBar().setHomeButtonEnabled(true);
        trackScreen("Pokedex Screen");

        PKApp pkapp = (PKApp) getApplication();
        pkapp.onActivity(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mn_menu, menu);

        updateMenuTitles(menu);

        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setQueryHint(getResources().getString(R.string.srch_hint));

        setupSearch();

        // Called after setupSearch, so the search view starts collapsed to its icon.
        searchView.setIconifiedByDefault(true);

        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Marks are saved and the serializer torn down only here; since finish only moves the task
        // back, this runs when the system destroys the activity.
        settings.saveMarks();

        PKJSONSerializer.deinit();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;

        int id = item.getItemId();
        // Home opens settings and consumes the event; every other item goes to the superclass.
        if (id == android.R.id.home) {
            Intent intent = new Intent(this, PKSettingAct.class);
            startActivity(intent);
            ret = true;
        }
        else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }


    @Override
    protected void onResume() {
        super.onResume();

        PKApp app = (PKApp)getApplication();
        // Purchases are restored on every resume, before the refresh check.
        app.restorePurchases(this);


        if (refreshPending) {
            // Clearing sections forces loadSections to run again. If dataSource is still null,
            // nothing is built here and the flag is cleared anyway; onLoaded builds the list once
            // data arrives.
            sections = null;
            showSections();
            refreshPending = false;
        }

        exitArmed = false;
    }


    class SectionAdapter extends SectionedListAdapter implements Filterable {
        /**
         * Decides whether picture rows show their detail text.
         */
        private boolean showCounts = false;

        public SectionAdapter(Context ctx, int layoutId, ArrayList items) {
            super(ctx, layoutId, items);

            // Fixed when the adapter is made. A change of sort key shows up only in the next
            // adapter, which showSections creates.
            showCounts = settings.getSortKey() > 1;
        }

        @Override
        protected void buildSections(ArrayList items) {

        }


        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();

                    ArrayList filteredItems = new ArrayList();
                    // Header positions go to the main thread with the rows, in publishResults.
                    ArrayList<Integer> positions = new ArrayList<Integer>();

                    String search = constraint.toString().toLowerCase();
                    if (search.length() == 0) {
                        // The restore works from a clone, so the saved copy stays as it is.
                        results.values = new Object[] {sections, sectionPositionsCopy.clone()};
                    }
                    else {
                        // Sections with a null array are skipped. A section whose lowercased title
                        // starts with encText107 holds two sub-lists, titled encText72 and its own
                        // title; every other section is one list under its own title.
                        for (PKJSONSerializer.PTDictionary section : (ArrayList<PKJSONSerializer.PTDictionary>) (ArrayList) sections) {
                            if (section.get("array") != null) {
                                ArrayList[] source = null;
                                String[] titles = null;
                                long num = 0;

                                // When GameInfo.isNumeric accepts the query, it is also matched
                                // against item[2]: for "25", num is 25, and an item whose item[2]
                                // is "025" matches because both parse to 25.
                                if (GameInfo.isNumeric(search)) {
                                    num = Long.parseLong(search);
                                }

                                boolean isPokemon = section.get("title").toString().toLowerCase().startsWith(EncryptedStrings.getInstance().encText107);
                                if (isPokemon) {
                                    PKJSONSerializer.PTArray items = (PKJSONSerializer.PTArray)section.get("array");
                                    source = new ArrayList[] { (ArrayList)items.get(0), (ArrayList)items.get(1)};
                                    titles = new String[] {EncryptedStrings.getInstance().encText72, (String)section.get("title")};
                                }
                                else {
                                    source = new ArrayList[] { (ArrayList<String[]>)section.get("array")};
                                    titles = new String[] {(String)section.get("title")};
                                }

                                for (int i = 0; i < source.length; i++) {
                                    // A header row, "" plus the sub-list title, is added once
                                    // before the first match of each sub-list and its index
                                    // recorded: with three rows already in the result, the header
                                    // goes at index 3 and 3 is stored.
                                    boolean sectionAdded = true;

                                    for (String[] item : (ArrayList<String[]>)source[i]) {
                                        boolean found = false;

                                        if (item[0].toLowerCase().contains(search)) {
                                            found = true;
                                        }
                                        else if (isPokemon) {
                                            // Reached only for the two-list section; each item's
                                            // third element there must parse as a long, or
                                            // parseLong throws.
                                            if (Long.parseLong(item[2]) == num) found = true;
                                        }

                                        if (found) {
                                            if (sectionAdded) {
                                                sectionAdded = false;
                                                positions.add(filteredItems.size());
                                                filteredItems.add(new String[]{"", titles[i]});
                                            }

                                            filteredItems.add(item);
                                        }
                                    }
                                }
                            }
                        }

                        // Rows and header indexes travel as a two-element array, unpacked in that
                        // order by publishResults.
                        results.values = new Object[] {filteredItems, positions};
                    }

                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // items and sectionPositions are replaced together on the main thread, so
                    // getItemViewType's header lookup matches the new rows.
                    if (results.values != null) {
                        items.clear();
                        items.addAll((ArrayList)((Object[])results.values)[0]);
                        sectionPositions = (ArrayList<Integer>)((Object[])results.values)[1];

                        notifyDataSetChanged();
                    }
                }
            };
            return filter;
        }


        @Override
        public int getViewTypeCount() {
            // Type 0 is a plain row, 1 a header, 2 a picture row; getView inflates a different
            // layout for each.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            int ret = 0;
            // Header positions take priority. Otherwise a String[] whose second element maps to
            // section id 1 gets the picture row, and anything else, dictionaries included, stays
            // type 0.
            if (sectionPositions.contains(position)) {
                ret = 1;
            }
            else {
                Object obj = getDataItem(position);
                if (obj instanceof String[]) {
                    String[] data = (String[])obj;
                    int section = 0;
                    if (data != null) section = PKDexAct.sectionIdOf(data[1]);
                    if (section == 1) ret = 2;
                }
            }
            return ret;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = convertView;

            int type = getItemViewType(position);
            switch (type)
            {
                case 0:
                    // A recycled view is reused only when its root id matches this type's layout,
                    // since convertView may come from a row of another type.
                    if(v == null || v.getId() != R.id.mn_rw) {
                        v = inflater.inflate(R.layout.main_rw, null);
                    }
                    break;
                case 1:
                    if(v == null || v.getId() != R.id.section_header) {
                        v = inflater.inflate(R.layout.sect_hder, null);
                    }
                    break;
                case 2:
                    if (v == null || v.getId() != R.id.main_pokemon_row) {
                        v = inflater.inflate(R.layout.main_pkm_rw, null);

                        // Detail visibility is set only at inflation and reused rows keep it;
                        // showCounts stays fixed for the adapter's lifetime, so reused rows remain
                        // consistent.
                        View vw = v.findViewById(R.id.detail);
                        if (showCounts) {
                            vw.setVisibility(View.VISIBLE);
                        }
                        else {
                            vw.setVisibility(View.GONE);
                        }
                    }
                    break;
            }

            try {
                Object obj = items.get(position);
                if (obj != null) {
                    String title = null;
                    // Dictionaries are section rows shown by their title; arrays are items or
                    // headers whose display text is element 1.
                    if (obj instanceof PKJSONSerializer.PTDictionary)
                        title = ((PKJSONSerializer.PTDictionary)obj).get("title").toString();
                    else
                        title = ((String[])obj)[1];

                    TextView tt = null;
                    switch (type) {
                        case 0:
                            tt = (TextView) v.findViewById(R.id.text);
                            tt.setText(title);
                            break;
                        case 1:
                            tt = (TextView) v.findViewById(R.id.section_header_text);
                            tt.setText(title);

                            // The encText72 header is bold in pk_r and the others normal in
                            // sct_hd_txt; both branches set the style because header views are
                            // recycled.
                            if (title.equals(EncryptedStrings.getInstance().encText72)) {
                                tt.setTypeface(null, Typeface.BOLD);
                                tt.setTextColor(getResources().getColor(R.color.pk_r));
                            }
                            else {
                                tt.setTypeface(null, Typeface.NORMAL);
                                tt.setTextColor(getResources().getColor(R.color.sct_hd_txt));
                            }
                            break;
                        case 2:
                            tt = (TextView) v.findViewById(R.id.text);
                            tt.setText(title);

                            GifImageView img = (GifImageView)v.findViewById(R.id.imgVw);
                            String[] row = (String[])obj;
                            // Rows longer than two elements carry a number in element 2 and a
                            // value in element 3 used for the 40-pixel image URL. The number shows
                            // zero-padded to three digits: 7 becomes "#007", 151 stays "#151".
                            if (row.length > 2) {
                                int n = Integer.parseInt(row[2]);
                                img.loadUrl(PokemonListAdapter.imageUrl(n, 40, row[3]), null);

                                tt = (TextView) v.findViewById(R.id.num);
                                tt.setText(String.format("#%03d", n));

                                if (showCounts) {
                                    tt = (TextView) v.findViewById(R.id.detail);
                                    setDetailText(tt, row[0]);
                                }
                            }
                            break;
                    }
                }
            }
            catch (Exception e) {
                // An error while filling a row is printed and the partly filled view is still
                // returned, so one bad row does not stop the list.
                e.printStackTrace();
            }

            return v;
        }


    }

}
