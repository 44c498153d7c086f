/*
 * Shows the entry dictionaries from dataSource.getNatDex() as a list that can be re-sorted and
 * searched. setupAdapter copies the map's values into entries and sorts them by name. Each sort
 * replaces entries with a new sorted list and installs a fresh NatAdapter over it. Three menu
 * items, of which one at a time is checked, pick the String key that sortBy sorts on. NatAdapter's
 * filter reads the activity's entries field to decide which rows the adapter shows. onCreate sets
 * up the action bar before setupAdapter runs, and the search view is wired when the menu is
 * created.
 */
package com.calvonor.pokedex2;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

public class PKLstNatAct extends BaseSearchListActivity {
    /**
     * Entry dictionaries in the current sort order; each sort assigns a new list here rather than
     * reordering this one, and the filter reads its rows from this field.
     */
    private ArrayList entries;


    @Override
    protected void setupAdapter() {
        // values() is copied into a list, the form that sortBy sorts.
        entries = new ArrayList(dataSource.getNatDex().values());
        showAlphabetical();
    }

    /**
     * Each of the three sort items gets its label from its own EncryptedStrings field, whatever
     * title the menu resource holds.
     */
    @Override
    protected void updateMenuTitles(Menu menu) {
        setMenuItemTitle(menu, R.id.s_name, EncryptedStrings.getInstance().encText2);
        setMenuItemTitle(menu, R.id.s_inc, EncryptedStrings.getInstance().encText3);
        setMenuItemTitle(menu, R.id.s_desc, EncryptedStrings.getInstance().encText4);
    }


    /**
     * Sorts a copy of entries by the String stored under key, so a search still running reads the
     * old list, then sets a new adapter so the list shows the new order. Every entry must hold a
     * String under key, or the comparison throws.
     */
    void sortBy(final String key) {
        entries = new ArrayList(entries);
        Collections.sort(entries, new Comparator() {
            @Override
            public int compare(Object o, Object o2) {
                PKJSONSerializer.PTDictionary d1 = (PKJSONSerializer.PTDictionary)o;
                PKJSONSerializer.PTDictionary d2 = (PKJSONSerializer.PTDictionary)o2;

                String v1 = (String) d1.get(key);
                String v2 = (String) d2.get(key);
                // Ascending String.compareTo order is case-sensitive: with values "b" and "B", "B"
                // sorts first because uppercase letters have lower code points.
                return  v1.compareTo(v2);
            }
        });
        // A new adapter is made instead of notifying the old one, so the list shows the full newly
        // sorted entries, not a filtered subset.
        setListAdapter(new PKLstNatAct.NatAdapter(this, R.layout.dex_nat_rw, entries));
    }


    @Override
    protected void showAlphabetical() {
        // Alphabetical order uses the key in encText87, the same key getView shows as the main row
        // text and the filter matches by substring.
        sortBy(EncryptedStrings.getInstance().encText87);
    }

    @Override
    protected void showNumbered() {

    }

    @Override
    protected void showStats() {

    }

    /**
     * Sorts on the encText117 value, which getView passes as the second argument of the detail
     * line.
     */
    void sortByDecreased() {
        sortBy(EncryptedStrings.getInstance().encText117);
    }


    /**
     * Sorts on the encText116 value, the first detail argument and the one whose "-" blanks the
     * detail line.
     */
    void sortByIncreased() {
        sortBy(EncryptedStrings.getInstance().encText116);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(EncryptedStrings.getInstance().encText1);

        // The title set just above is read back, so the tracked screen name matches what the
        // action bar shows.
        trackScreen("List " + actionBar.getTitle());

        // Runs after the action bar is set; dataSource must already be non-null, since
        // setupAdapter calls getNatDex() on it.
        setupAdapter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.nat_menu, menu);

        updateMenuTitles(menu);

        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setQueryHint(getResources().getString(R.string.srch_hint));

        setupSearch();

        // Name order is checked at the start because setupAdapter sorts alphabetically first.
        menu.findItem(R.id.s_name).setChecked(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;

        // Handle item selection
        int mid = item.getItemId();

        // Up returns to the main screen; FLAG_ACTIVITY_CLEAR_TOP closes the activities above an
        // existing main-screen instance instead of stacking a new one. ret stays false on this
        // path.
        if (mid == android.R.id.home) {
            Intent intent = new Intent(this, PKMainAct.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        else {
            // Each sort item checks itself and unchecks the other two by hand, so only one stays
            // checked, then runs its sort. Every non-home item, sort or not, still reaches the
            // superclass.
            if (mid == R.id.s_inc) {
                item.setChecked(true);
                menu.findItem(R.id.s_name).setChecked(false);
                menu.findItem(R.id.s_desc).setChecked(false);

                sortByIncreased();
            }
            else if (mid == R.id.s_desc) {
                item.setChecked(true);
                menu.findItem(R.id.s_inc).setChecked(false);
                menu.findItem(R.id.s_name).setChecked(false);

                sortByDecreased();
            }
            else if (mid == R.id.s_name) {
                item.setChecked(true);
                menu.findItem(R.id.s_inc).setChecked(false);
                menu.findItem(R.id.s_desc).setChecked(false);

                showAlphabetical();
            }

            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }


    /**
     * Draws one entry dictionary per row from five String keys; its filter takes rows from the
     * activity's entries field, not from the adapter's own items.
     */
    class NatAdapter extends TextListAdapter implements Filterable {

        NatAdapter(Context ctx, int layoutId, Collection items) {
            super(ctx, layoutId, items);
        }


        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();

                    ArrayList filteredItems = new ArrayList();

                    // Lowercased once, with each field lowercased below, so matching ignores case;
                    // an empty query restores the whole entries list.
                    String search = constraint.toString().toLowerCase();
                    if (search.length() == 0) {
                        results.values = entries;
                    }
                    else {
                        for (Object obj : entries) {
                            PKJSONSerializer.PTDictionary d = (PKJSONSerializer.PTDictionary)obj;
                            String name = (String) d.get(EncryptedStrings.getInstance().encText87);
                            String like = (String) d.get(EncryptedStrings.getInstance().encText118);
                            String decreased = (String) d.get(EncryptedStrings.getInstance().encText117);
                            String increased = (String) d.get(EncryptedStrings.getInstance().encText116);
                            String dislike = (String) d.get(EncryptedStrings.getInstance().encText138);

                            boolean found = false;
                            // The name matches by substring but the other four fields only by
                            // whole value: "sp" finds any name containing "sp", yet matches
                            // another field only if it equals "sp". A key checked here must hold a
                            // String, or toLowerCase throws.
                            if (name.toLowerCase().contains(search)) {
                                found = true;
                            }
                            else if (like.toLowerCase().equals(search)) found = true;
                            else if (decreased.toLowerCase().equals(search)) found = true;
                            else if (increased.toLowerCase().equals(search)) found = true;
                            else if (dislike.toLowerCase().equals(search)) found = true;


                            if (found) {
                                filteredItems.add(obj);
                            }
                        }

                        results.values = filteredItems;
                    }

                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Rows are copied into the adapter's items and notifyDataSetChanged redraws; a
                    // null result leaves the list as it was.
                    if (results.values != null) {
                        items.clear();
                        items.addAll((Collection)results.values);

                        notifyDataSetChanged();
                    }
                }
            };
            return filter;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // A recycled row is reused when given; otherwise layoutRes is inflated with no parent.
            if (v == null) {
                v = inflater.inflate(layoutRes, null);
            }


            PKJSONSerializer.PTDictionary d = (PKJSONSerializer.PTDictionary)items.get(position);
            String name = (String) d.get(EncryptedStrings.getInstance().encText87);
            TextView tt = (TextView) v.findViewById(R.id.text);
            tt.setText(name);

            String decreased = (String) d.get(EncryptedStrings.getInstance().encText117);
            String increased = (String) d.get(EncryptedStrings.getInstance().encText116);

            tt = (TextView) v.findViewById(R.id.detail);

            // A "-" value means nothing to show. The text is set to "" rather than left alone
            // because rows are recycled and would otherwise keep an earlier entry's text. Only
            // increased is tested, so decreased is formatted whatever it holds.
            if (increased.equals("-")) {
                tt.setText("");
            }
            else {
                tt.setText(String.format(EncryptedStrings.getInstance().encText9, increased, decreased));
            }

            String dislike = (String) d.get(EncryptedStrings.getInstance().encText138);
            tt = (TextView) v.findViewById(R.id.dislike);
            if (dislike.equals("-")) {
                tt.setText("");
            }
            else {
                tt.setText(String.format(EncryptedStrings.getInstance().encText11, dislike));
            }

            String like = (String) d.get(EncryptedStrings.getInstance().encText118);
            tt = (TextView) v.findViewById(R.id.like);

            if (like.equals("-")) {
                tt.setText("");
            }
            else {
                tt.setText(String.format(EncryptedStrings.getInstance().encText10, like));
            }

            return v;
        }

    }


}
