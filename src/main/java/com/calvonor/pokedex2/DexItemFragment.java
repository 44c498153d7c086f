/*
 * Shows one dex item on one of two kinds of page, chosen by the "section_number" argument. Page 1
 * fills the item detail layout from the model's item dictionary. Any other page lists the places
 * where the item can be found. Both paths look the item up under dexKey, so onCreateView calls
 * initData before either binder. Location rows are [key, display name] pairs given to
 * TextItemAdapter, and taps on them go to the activity's LocationClickListener, which gets the
 * same adapter.
 */
package com.calvonor.pokedex2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

public class DexItemFragment extends PKDexAct.DexFragment {

    /**
     * The page number goes into the arguments Bundle under "section_number", and onCreateView
     * reads it back under the same key; fragment arguments survive re-creation, unlike plain
     * fields.
     */
    public static DexItemFragment newInstance(int sectionNumber) {
        DexItemFragment fragment = new DexItemFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    private void bindItemInfo(View view) {
        // A missing item returns early and leaves the inflated layout with its default texts.
        PKJSONSerializer.PTDictionary data = (PKJSONSerializer.PTDictionary)model.getItems().get(dexKey);
        if (data == null) {
            return;
        }

        ((TextView)view.findViewById(R.id.text)).setText(data.get(EncryptedStrings.getInstance().encText87).toString());

        TextView effect = ((TextView)view.findViewById(R.id.effect));
        if (data.get("effect") != null) {
            // The two full-width spaces indent the first line of the effect text.
            effect.setText("　　" + data.get("effect").toString());
        }
        else {
            // With no effect, both the value and its label are hidden, so no empty heading stays
            // on screen.
            effect.setVisibility(View.GONE);
            view.findViewById(R.id.effectLabel).setVisibility(View.GONE);
        }
        if (data.get("desc") != null) {
            TextView descLabel = ((TextView) view.findViewById(R.id.desc));
            descLabel.setText(data.get("desc").toString());
        }
    }

    private void bindLocationList(View view) {

        PKJSONSerializer.PTDictionary itemLocations = model.getItemLocations();
        PKJSONSerializer.PTDictionary locationMap = model.getLocations();

        // list of location keys for this item
        PKJSONSerializer.PTArray locationPointers = (PKJSONSerializer.PTArray)itemLocations.get(dexKey);
        // Items with no entry in the item-location table get a visible message in right_detail
        // instead of rows, and the list view gets no adapter.
        if (locationPointers == null) {
            TextView notfound = (TextView) view.findViewById(R.id.right_detail);
            notfound.setText(EncryptedStrings.getInstance().encText71);
            notfound.setVisibility(View.VISIBLE);
            return;
        }

        PKJSONSerializer.PTArray locations = new PKJSONSerializer.PTArray(locationPointers.size());
        for (String pointer : (Iterable<String>) locationPointers) {
            // Each pointer must exist in the location map: loc is used without a null check, so a
            // dangling pointer throws NullPointerException.
            PKJSONSerializer.PTDictionary loc = (PKJSONSerializer.PTDictionary)locationMap.get(pointer);
            // suffix the name if that info exists
            String locName = (String)loc.get(EncryptedStrings.getInstance().encText87);
            if (loc.get(EncryptedStrings.getInstance().encText139) != null) {
                // For example, a name "A" with encText139 value "B" becomes "A (B)".
                locName = String.format("%s (%s)", locName, loc.get(EncryptedStrings.getInstance().encText139).toString());
            }
            // Element 0 keeps the location key next to the display name at element 1.
            locations.add(new String[]{pointer, locName});
        }

        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(new TextItemAdapter(getActivity(), R.layout.dex_itm_loc_rw, locations));
        // LocationClickListener is an inner class of the activity, hence the dexAct.new form; it
        // receives the adapter the list has just been given.
        listView.setOnItemClickListener(dexAct.new LocationClickListener(listView.getAdapter()));

    }

    // section 1 shows the item details, the others the item's locations
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;

        this.initData();

        int idx = getArguments().getInt("section_number");

        if (idx == 1) {
            // handle details page.
            rootView = inflater.inflate(R.layout.frag_dex_itm, container, false);
            bindItemInfo(rootView);
        } else {
            rootView = inflater.inflate(R.layout.frag_dex_list, container, false);
            bindLocationList(rootView);
        }
        return rootView;
    }
}
