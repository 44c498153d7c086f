/*
 * Shows one location of the dex. It is looked up by dexKey in the model's location map and kept in
 * locationData for every binder. Page 1 builds the detail view: an auto-cycling image slider, the
 * name, the description and optional bullet notes. Other pages map the page number to a menu key
 * through dexAct.getMenuItem(idx - 1), then fill a single list with trainers, rivals, wild Pokémon
 * or items. The Pokémon and item lists first pass through filterAvailable, which keeps only rows
 * for the current game. Two of the three inner adapters resolve Pokémon ids through
 * model.getPokemonAvailable().
 */
package com.calvonor.pokedex2;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;

import java.text.NumberFormat;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageButton;
import pl.droidsonroids.gif.GifImageView;

public class DexLocationFragment extends PKDexAct.DexFragment {

    /**
     * Set in onCreateView before any binder runs. Every bind method reads it without a null check,
     * which is why onCreateView returns early when the lookup fails.
     */
    PKJSONSerializer.PTDictionary locationData;

    public static DexLocationFragment newInstance(int sectionNumber) {
        DexLocationFragment fragment = new DexLocationFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    // filters pokemon or item sections down to the current game
    private PKJSONSerializer.PTArray filterAvailable(PKJSONSerializer.PTArray original) {
        // Game numbers are matched with List.contains, which means Long.equals, so a row's game
        // list only matches when it holds Long values; an Integer 3 never equals Long 3.
        Long game = Long.valueOf(store.getCurrentGame());
        PKJSONSerializer.PTArray data = (PKJSONSerializer.PTArray)original.clone();

        // for each section in array, loop through and remove any thing not matching.
        for (int i = 0; i < data.size(); i++) {
            PKJSONSerializer.PTArray list = (PKJSONSerializer.PTArray) ((PKJSONSerializer.PTDictionary)data.get(i)).get("array");
            if (list == null) {
                // no nested array: the game guard is on the row itself
                PKJSONSerializer.PTDictionary row = (PKJSONSerializer.PTDictionary)data.get(i);
                PKJSONSerializer.PTArray rowgames = (PKJSONSerializer.PTArray)row.get(EncryptedStrings.getInstance().encText133);
                if (row.get(EncryptedStrings.getInstance().encText133) != null && !rowgames.contains(game)) {
                    // Removing at i shifts the next section down into slot i, so i-- makes the
                    // loop look at the same index again.
                    data.remove(i);
                    i--;
                }
            }
            else {
                // the clone above is shallow: copy the section and its rows before removing any,
                // so the loaded table keeps the rows of the other game
                PKJSONSerializer.PTDictionary section = new PKJSONSerializer.PTDictionary((PKJSONSerializer.PTDictionary)data.get(i));
                list = (PKJSONSerializer.PTArray)list.clone();
                section.put("array", list);
                data.set(i, section);
                for (int n = 0; n < list.size(); n++) {
                    PKJSONSerializer.PTDictionary row = (PKJSONSerializer.PTDictionary) list.get(n);
                    PKJSONSerializer.PTArray rowgames = (PKJSONSerializer.PTArray) row.get(EncryptedStrings.getInstance().encText133);
                    if (row.get(EncryptedStrings.getInstance().encText133) != null && !rowgames.contains(game)) {
                        // With current game 3, rows whose game lists are [1, 2], [3] and absent
                        // keep only the last two: the first is removed, and n-- re-checks the row
                        // that slid into its place.
                        list.remove(n);
                        n--;
                    }
                }
                // A section emptied by the filter is dropped, so no header appears without rows.
                if (list.size() < 1) {
                    data.remove(i);
                    i--;
                }
            }
        }
        return (data);
    }

    private void bindTrainers(View rootView) {
        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        // Trainers and rivals skip filterAvailable; the stored array goes to the adapter as it is,
        // and no click listener is set.
        listView.setAdapter(new LocationTrainerAdapter(getActivity(), R.layout.dex_loc_trainer_rw, (PKJSONSerializer.PTArray)locationData.get(EncryptedStrings.getInstance().encText123)));
    }

    private void bindRivals(View rootView) {
        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setAdapter(new LocationTrainerAdapter(getActivity(), R.layout.dex_loc_trainer_rw, (PKJSONSerializer.PTArray)locationData.get(EncryptedStrings.getInstance().encText124)));
    }

    private void bindItemLocations(View rootView) {

        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        PKJSONSerializer.PTArray data = (PKJSONSerializer.PTArray)locationData.get(EncryptedStrings.getInstance().encText126);
        // Each element of this array is a section dictionary, either holding a nested "array" of
        // rows or acting as a row itself; that is the shape filterAvailable walks.
        data = filterAvailable(data);

        listView.setAdapter(new LocationItemAdapter(getActivity(), R.layout.dex_loc_itm_rw, data));

        // ItemClickListener gets the adapter over the filtered copy, so clicked positions match
        // the rows on screen.
        listView.setOnItemClickListener(dexAct.new ItemClickListener(listView.getAdapter()));
    }

    private void bindPokemonLocations(View rootView) {
        // need to fill the list view.

        ListView listView = (ListView) rootView.findViewById(R.id.listView);

        PKJSONSerializer.PTArray data = (PKJSONSerializer.PTArray)locationData.get(EncryptedStrings.getInstance().encText125);
        // As with items, the filtered copy backs the adapter, and the stored table stays unchanged
        // for other games.
        data = filterAvailable(data);
        listView.setAdapter(new LocationPokemonAdapter(getActivity(), R.layout.dex_loc_pkm_rw, data, R.id.dex_info_location_pokemon_row));

       listView.setOnItemClickListener(dexAct.new PokemonClickListener(listView.getAdapter()));
    }

    private void bindLocationDetail(View rootView) {

        SliderLayout sliderShow = (SliderLayout)rootView.findViewById(R.id.slider);

        PKJSONSerializer.PTArray imgs = (PKJSONSerializer.PTArray)locationData.get(EncryptedStrings.getInstance().encText134);
        // Without an image list, a one-element list is built from the location's encText135 value
        // as the URL, captioned with its encText87 name, so the slider always has at least one
        // slide.
        if (imgs == null) {
            imgs = new PKJSONSerializer.PTArray(1);
            PKJSONSerializer.PTDictionary url = new PKJSONSerializer.PTDictionary(1);
            url.put((String)locationData.get(EncryptedStrings.getInstance().encText135),locationData.get(EncryptedStrings.getInstance().encText87));
            imgs.add(url);
        }
        int gen = store.getGameGeneration();
        for (PKJSONSerializer.PTDictionary img : (Iterable<PKJSONSerializer.PTDictionary>)imgs) {
            // Each image dictionary maps a URL to its caption, and only its first key is read; an
            // empty dictionary would throw ArrayIndexOutOfBoundsException.
            String url = (String)img.keySet().toArray()[0];
            // The caption goes through the encText136 format together with the current game
            // generation, in that argument order.
            String name = String.format(EncryptedStrings.getInstance().encText136,gen, img.get(url));
            com.daimajia.slider.library.SliderTypes.TextSliderView textSliderView = new com.daimajia.slider.library.SliderTypes.TextSliderView(dexAct);
            textSliderView
                    .image(url)
                    .description(name)
                    .setScaleType(com.daimajia.slider.library.SliderTypes.BaseSliderView.ScaleType.Fit);
            sliderShow.addSlider(textSliderView);
        }

        sliderShow.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        sliderShow.setPresetTransformer(SliderLayout.Transformer.Default);
        // Auto-cycling starts only after every slide has been added.
        sliderShow.startAutoCycle();

        String name = (String)locationData.get(EncryptedStrings.getInstance().encText87);
        if (locationData.get(EncryptedStrings.getInstance().encText139) != null) {
            // Same suffix idea as the item fragment's location rows, but using the encText140
            // format instead of a literal pattern.
            name = String.format(EncryptedStrings.getInstance().encText140, name, locationData.get(EncryptedStrings.getInstance().encText139));
        }

        TextView tv = (TextView)rootView.findViewById(R.id.desc);
        tv.setText((String)locationData.get(EncryptedStrings.getInstance().encText121));

        TextView tv2 = (TextView)rootView.findViewById(R.id.name);
        tv2.setText(name);

        if (locationData.get(EncryptedStrings.getInstance().encText141) != null) {
            LinearLayout infoView = (LinearLayout)rootView.findViewById(R.id.infoLayout);
            // Each info entry is a one-key dictionary: the key becomes a bullet line and the value
            // a note line under it, added to infoLayout in list order.
            for (PKJSONSerializer.PTDictionary sub : (Iterable<PKJSONSerializer.PTDictionary>)(PKJSONSerializer.PTArray)locationData.get(EncryptedStrings.getInstance().encText141)) {
                String key = (String)sub.keySet().toArray()[0];
                Object val = sub.get(key);
                // dictionary values get no lines
                if (val instanceof PKJSONSerializer.PTDictionary) {
                    continue;
                }
                addBulletLine(infoView, key);
                // Values that are not dictionaries are cast to String, so any other type, such as
                // a number, throws ClassCastException.
                addNoteLine(infoView, (String) val);
            }
        }
    }

    /**
     * Margins are in pixels: 20 above each bullet separates entries, and the 18sp text stands out
     * over the 16sp note that follows.
     */
    void addBulletLine(LinearLayout parent, String text) {
        TextView tv = new TextView(parent.getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 20, 0, 0);
        tv.setLineSpacing(0,1.2f);
        tv.setLayoutParams(lp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setText(String.format("• %s",text));

        parent.addView(tv);
    }

    /**
     * The note sits 6px under its bullet and leaves 20px below, in grey 16sp text with the same
     * 1.2 line spacing as the bullet.
     */
    void addNoteLine(LinearLayout parent, String text) {
        TextView tv = new TextView(parent.getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 6, 0, 20);
        tv.setLineSpacing(0,1.2f);
        tv.setLayoutParams(lp);
        tv.setText(text);
        tv.setTextColor(Color.parseColor("#616162"));

        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        parent.addView(tv);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View rootView = null;
        int idx;

        this.initData();

        PKJSONSerializer.PTDictionary locationMap = model.getLocations();
        locationData = (PKJSONSerializer.PTDictionary)locationMap.get(dexKey);

        if (locationData == null) {
            // Returning null gives the fragment no view at all, so a location missing from the map
            // shows as a blank page.
            return (null);
        }

        idx = getArguments().getInt("section_number");

        if (idx == 1) {
            // handle details page.
            rootView = inflater.inflate(R.layout.frag_dex_loc, container, false);
            bindLocationDetail(rootView);
        } else {
            rootView = inflater.inflate(R.layout.frag_dex_list, container, false);
            // Page numbers count the detail page first, so page 2 reads menu item 1. A key
            // matching no branch leaves the list layout without an adapter.
            String key = dexAct.getMenuItem(idx - 1);
            if (key.equals(EncryptedStrings.getInstance().encText122)) {
                // nothing to bind for this key
            } else if (key.equals(EncryptedStrings.getInstance().encText123)) {
                bindTrainers(rootView);
            } else if (key.equals(EncryptedStrings.getInstance().encText124)) {
                bindRivals(rootView);
            }  else if (key.equals(EncryptedStrings.getInstance().encText125)) {
                bindPokemonLocations(rootView);
            }  else if (key.equals(EncryptedStrings.getInstance().encText126)) {
                bindItemLocations(rootView);
            }
        }

        return rootView;
    }


    /**
     * Binds wild Pokémon rows. Each row dictionary carries an "id", a two-element level array
     * under encText132, and an optional rate under encText137.
     */
    public class LocationPokemonAdapter extends PokemonListAdapter {
        public LocationPokemonAdapter(Context context, int resourceId, ArrayList items, int id) {
            super(context, resourceId, items, id);
        }

        @Override
        protected void bindRowView(View row, int position) {
            // Each entry points to a Pokémon by "id". If the id is not in model.getPokemonAvailable(), it
            // is logged and the row is left unbound.
            PKJSONSerializer.PTDictionary item = (PKJSONSerializer.PTDictionary)getItem(position);

            PKJSONSerializer.PTDictionary pokemon = (PKJSONSerializer.PTDictionary)model.getPokemonAvailable().get(item.get("id"));
            if (pokemon != null) {
                // The fresh entry copies encText90 and encText89, stores the encText91 name under
                // encText87 and the level text under encText92, and only then is passed to
                // bindEntry.
                PKJSONSerializer.PTDictionary entry = new PKJSONSerializer.PTDictionary(4);
                entry.put(EncryptedStrings.getInstance().encText90, pokemon.get(EncryptedStrings.getInstance().encText90));
                entry.put(EncryptedStrings.getInstance().encText89, pokemon.get(EncryptedStrings.getInstance().encText89));
                entry.put(EncryptedStrings.getInstance().encText87, pokemon.get(EncryptedStrings.getInstance().encText91));
                // show the level range
                PKJSONSerializer.PTArray lvl = (PKJSONSerializer.PTArray)item.get(EncryptedStrings.getInstance().encText132);
                PKJSONSerializer.PTArray desc = new PKJSONSerializer.PTArray(2);
                // equals compares the boxed values, so levels [5, 5] use the single-level
                // encText142 format, while [3, 7] use encText143 with both bounds.
                if (lvl.get(0).equals(lvl.get(1))) {
                    desc.add(String.format(EncryptedStrings.getInstance().encText142,lvl.get(0)));
                }
                else {
                    desc.add(String.format(EncryptedStrings.getInstance().encText143,lvl.get(0), lvl.get(1)));
                }
                entry.put(EncryptedStrings.getInstance().encText92, desc);

                bindEntry(row, entry);
                if (item.get(EncryptedStrings.getInstance().encText137) != null) {
                    // The rate is parsed from its string form and scaled to a whole percent: 0.25
                    // becomes 25.0, then 25, shown as "25%". The int cast truncates, so 0.005
                    // shows as "0%".
                    int rarity = (int)(Float.parseFloat((item.get(EncryptedStrings.getInstance().encText137)).toString()) * 100);
                    // right_detail is written after bindEntry, so this percentage is the text the
                    // row ends with.
                    TextView tv = (TextView)row.findViewById(R.id.right_detail);
                    tv.setText(String.format("%d%%", rarity));
                }

            }
            else {
                Log.e("ERR", (String)item.get("id"));
            }

        }
    }

    /**
     * Item rows show the encText127 value as the detail and the encText87 value as the main text;
     * both are cast to String.
     */
    public class LocationItemAdapter extends SectionedListAdapter {
        // constructor
        public LocationItemAdapter(Context context, int resourceId, ArrayList items) {
            super(context,resourceId,items);
        }

        @Override
        protected void bindRowView(View row, int position) {
            PKJSONSerializer.PTDictionary item = (PKJSONSerializer.PTDictionary)getItem(position);
            TextView name;
            // the row has a detail and a text view.
            name = (TextView)row.findViewById(R.id.detail);
            name.setText((String) item.get(EncryptedStrings.getInstance().encText127));
            name = (TextView)row.findViewById(R.id.text);
            name.setText((String) item.get(EncryptedStrings.getInstance().encText87));
        }

    }

    /**
     * Trainer rows show a sprite, a name, an optional reward and up to six party slots. Every bind
     * sets each field and each slot's visibility again, since ListView reuses row views.
     */
    public class LocationTrainerAdapter extends SectionedListAdapter {
        // constructor
        public LocationTrainerAdapter(Context context, int resourceId, ArrayList items) {
            super(context,resourceId,items);
        }

        @Override
        protected void bindRowView(View row, int position) {
            PKJSONSerializer.PTDictionary item = (PKJSONSerializer.PTDictionary)getItem(position);
            GifImageView pImg = (GifImageView)row.findViewById(R.id.imgVw);
            // The "img" value must be present, because toString is called on it before
            // PokemonListAdapter.spriteUrl builds the address.
            pImg.loadUrl(PokemonListAdapter.spriteUrl(item.get("img").toString(), 120), null);
            TextView text = (TextView)row.findViewById(R.id.name);
            text.setText(item.get(EncryptedStrings.getInstance().encText87).toString());
            text = (TextView)row.findViewById(R.id.reward);
            if (item.get(EncryptedStrings.getInstance().encText128) != null) {
                Object obj = item.get(EncryptedStrings.getInstance().encText128);
                // NumberFormat.getInstance() formats for the default locale, for example 12000 as
                // "12,000" in English. A non-number makes format throw IllegalArgumentException,
                // and the catch then shows the raw value through encText130.
                NumberFormat format = NumberFormat.getInstance();
                String s = null;
                try {
                    s = format.format(obj);
                    text.setText(String.format(EncryptedStrings.getInstance().encText129,s));
                }
                catch (Exception err) {
                    text.setText(String.format(EncryptedStrings.getInstance().encText130,obj.toString()));
                }


            }
            else {
                // Clearing the text keeps a reused row from showing another trainer's reward.
                text.setText((String)null);
            }

            PKJSONSerializer.PTArray party = (PKJSONSerializer.PTArray)item.get(EncryptedStrings.getInstance().encText125);
            // There are only six slots. A party longer than six indexes past slotIds and throws.
            int slotIds[] = {R.id.pkm_row_0, R.id.pkm_rw_1, R.id.pkm_rw_2, R.id.pkm_rw_3, R.id.pkm_rw_4, R.id.pkm_rw_5};

            int n;
            // Slot n follows party index n. A Pokémon id missing from the available map hides its
            // slot, so old data from a reused row never shows there.
            for (n = 0; n < party.size(); n++) {
                PKJSONSerializer.PTDictionary entry = (PKJSONSerializer.PTDictionary)party.get(n);
                PKJSONSerializer.PTDictionary pokemon = (PKJSONSerializer.PTDictionary)model.getPokemonAvailable().get(entry.get("id"));
                View rw = row.findViewById(slotIds[n]);
                if (pokemon == null) {
                    rw.setVisibility(View.GONE);
                }
                else {
                    GifImageButton sp = (GifImageButton) rw.findViewById(R.id.imgBtn);
                    // The encText89 value is parsed with Integer.parseInt from its string form, so
                    // it must be numeric.
                    String url = PokemonListAdapter.imageUrl(Integer.parseInt(pokemon.get(EncryptedStrings.getInstance().encText89).toString()), 40, null);
                    sp.loadUrl(url, null);
                    TextView lvl = (TextView) rw.findViewById(R.id.level);
                    // %d needs the encText131 level to be an integral type such as Long; any other
                    // type throws IllegalFormatConversionException.
                    lvl.setText(String.format("Lvl.%d", entry.get(EncryptedStrings.getInstance().encText131)));
                    TextView txt = (TextView) rw.findViewById(R.id.name);
                    txt.setText(pokemon.get(EncryptedStrings.getInstance().encText91).toString());
                    // Visibility is set again because a reused row may have hidden this slot.
                    rw.setVisibility(View.VISIBLE);
                }
            }


            // hide the remaining of the 6 rows
            for (int i = n; i < 6; i++) {
                // For example, a party of four leaves n at 4, so slots 4 and 5 are hidden.
                row.findViewById(slotIds[i]).setVisibility(View.GONE);
            }
        }


    }
}
