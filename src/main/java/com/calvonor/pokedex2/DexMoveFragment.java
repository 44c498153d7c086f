/*
 * Shows one move on one of two kinds of page. Page 1 fills the detail layout from the move's
 * dictionary and asks the server whether a video exists. Other pages list every available Pokémon
 * that learns the move, grouped by how it learns it in the current generation. Those groups come
 * from buildMoveSections, which scans each Pokémon's learnset and passes each group to
 * addMoveSection for sorting and wrapping. onCreateView runs both binders inside try blocks, so a
 * failure only prints a stack trace and leaves the layout partly filled.
 */
package com.calvonor.pokedex2;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.calvonor.pokedex2.UI.PKCatBtn;
import com.calvonor.pokedex2.UI.PKTypBtn;

import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class DexMoveFragment extends PKDexAct.DexFragment {


    /**
     * Written by the network callback and read by the play button's click listener; it stays null
     * until the server reports a video.
     */
    private String videoUrl;

    public static DexMoveFragment newInstance(int sectionNumber) {
        DexMoveFragment fragment = new DexMoveFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    private void bindMoveDetail(View rootView) {
        // The move is looked up with the activity's key from dexAct.getKey(), and a missing move
        // leaves the whole layout unfilled.
        PKJSONSerializer.PTDictionary data = (PKJSONSerializer.PTDictionary)model.getMoves().get(dexAct.getKey());
        if (data == null)
            return;


        TextView text = ((TextView)rootView.findViewById(R.id.text));
        text.setText((String)data.get(EncryptedStrings.getInstance().encText87));

        PKTypBtn type = ((PKTypBtn)rootView.findViewById(R.id.type));
        type.setType(PKTypBtn.colorOf((String)data.get(EncryptedStrings.getInstance().encText86)));
        PKCatBtn cat = (PKCatBtn)rootView.findViewById(R.id.cat);
        cat.setTextColor(Color.WHITE);
        cat.setCategory(PKCatBtn.categoryOf((String)data.get(EncryptedStrings.getInstance().encText84)));

        ImageButton videoButton = ((ImageButton)rootView.findViewById(R.id.playVideoButton));
        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PKDexAct)getActivity()).playVideo(videoUrl);
            }
        });
        // The button is hidden before the request starts, and an invisible view receives no
        // touches, so playVideo can only be reached after onSuccess has set videoUrl.
        videoButton.setVisibility(View.INVISIBLE);

        // ask the server whether a video exists for this move.
        videoUrl = null;
        PKJSONSerializer.PTDictionary request = new PKJSONSerializer.PTDictionary(1);
        request.put("name", data.get(EncryptedStrings.getInstance().encText87));
        // A null result or a call to onError leaves the button hidden and videoUrl null.
        ApiClient.requestGet("/moveviedo/", request, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    PKJSONSerializer.PTDictionary dict = (PKJSONSerializer.PTDictionary)result;
                    videoUrl = dict.get("url").toString();
                    videoButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Exception error, Object result) {

            }
        });

        TextView power = ((TextView)rootView.findViewById(R.id.base_power));
        // Power must be present: toString on a missing value throws NullPointerException, which
        // onCreateView catches, so the fields after this line stay unfilled.
        power.setText((data.get(EncryptedStrings.getInstance().encText119)).toString());

        // When present, pp must be a Long. A missing pp shows an empty text and also skips the
        // maximum below.
        Long ppval = (Long)data.get("pp");
        TextView pp = ((TextView)rootView.findViewById(R.id.pp));
        pp.setText((ppval != null) ? ppval.toString() : "");

        TextView desc = ((TextView)rootView.findViewById(R.id.desc));
        desc.setText("　　" + data.get(EncryptedStrings.getInstance().encText121));

        if (ppval != null) {
            // The maximum is 8/5 of the base PP in integer arithmetic: 35 gives 280 / 5 = 56, and
            // 5 gives 40 / 5 = 8.
            long max = ((ppval*8)/5);
            ((TextView)rootView.findViewById(R.id.pp_mx)).setText(String.format("(max: %d)", max));
        }

        Object acc = data.get(EncryptedStrings.getInstance().encText120);
        TextView accuracy = ((TextView)rootView.findViewById(R.id.acc));
        // Only Long or Integer accuracies get a percent sign; a missing value or any other type,
        // including a Double, shows "-".
        if (acc instanceof Long || acc instanceof Integer) {
            accuracy.setText(String.format("%s %%", acc.toString()));
        }
        else {
            accuracy.setText("-");
        }
    }

    /**
     * Orders rows by their encText89 value, which must be a Long in every row; a missing one
     * throws NullPointerException during the sort.
     */
    static Comparator<Object> numberComparator = new Comparator<Object>() {
        @Override
        public int compare(Object p1, Object p2) {
            Long number2 = (Long)((PKJSONSerializer.PTDictionary)p2).get(EncryptedStrings.getInstance().encText89);
            return (((Long)((PKJSONSerializer.PTDictionary)p1).get(EncryptedStrings.getInstance().encText89)).compareTo(number2));
        }
    };

    /**
     * String.compareTo orders by UTF-16 code units, so it is case-sensitive and uppercase names
     * sort before lowercase ones.
     */
    static Comparator<Object> nameComparator = new Comparator<Object>() {
        @Override
        public int compare(Object p1, Object p2) {
            String nm2 = (String)((PKJSONSerializer.PTDictionary)p2).get(EncryptedStrings.getInstance().encText87);
            String nm1 = (String)((PKJSONSerializer.PTDictionary)p1).get(EncryptedStrings.getInstance().encText87);
            return (nm1.compareTo(nm2));
        }
    };

    /**
     * An empty group adds no section at all. A non-empty list is sorted in place and added
     * together with header under the "title" and "array" keys.
     */
    private void addMoveSection(PKJSONSerializer.PTArray out, PKJSONSerializer.PTArray list, Comparator<Object> comparator, String header) {
        if (list.size() > 0) {
            // sort the section
            Collections.sort(list,comparator);

            PKJSONSerializer.PTDictionary section = JsonConverter.zipToDictionary(new String[]{"title","array"},new Object[]{header,list});
            out.add(section);
        }
    }

    /**
     * Each move entry is a code: a one-digit generation followed by a method letter, such as "3L".
     * Only codes for the current generation sort a Pokémon into the l, t, s, m or e sections, and the
     * letter's case is ignored.
     */
    private PKJSONSerializer.PTArray buildMoveSections() {

        // create the sections.
        PKJSONSerializer.PTArray s = new PKJSONSerializer.PTArray();
        PKJSONSerializer.PTArray l = new PKJSONSerializer.PTArray();
        PKJSONSerializer.PTArray e = new PKJSONSerializer.PTArray();
        PKJSONSerializer.PTArray t = new PKJSONSerializer.PTArray();
        PKJSONSerializer.PTArray o = new PKJSONSerializer.PTArray();
        PKJSONSerializer.PTArray m = new PKJSONSerializer.PTArray();

        // loop through the pokemon list and sort each pokemon that learns this move into a section.
        String dexMoveKey = dexAct.getKey();
        // The generation is read once, and every code's leading digit is compared against it.
        int gen = store.getGameGeneration();
        for (Map.Entry<String,Object> map : model.getPokemonAvailable().entrySet()) {
            String k = map.getKey();
            PKJSONSerializer.PTDictionary v = (PKJSONSerializer.PTDictionary)map.getValue();
            PKJSONSerializer.PTDictionary pokemon = model.getLearnset(k);
            if (pokemon == null) continue;
            PKJSONSerializer.PTArray moves = (PKJSONSerializer.PTArray)pokemon.get(dexMoveKey);
            if (moves == null) continue;
            // create a simpler row entry
            PKJSONSerializer.PTDictionary entry = PokemonListAdapter.buildEntry(v, k);

            if (entry == null) continue;

            // added records whether this Pokémon joined any of the five lettered groups; a Pokémon
            // that joined none falls into o.
            boolean added = false;
            // for entries of the current generation, add to the matching section if not there yet
            for (String code : (Iterable<String>) moves) {
                if (code != null && code.length() >= 2) {
                    // A first character that is not a digit makes Integer.valueOf throw
                    // NumberFormatException, which ends the whole build; onCreateView catches it
                    // and the list stays unbound.
                    if (Integer.valueOf(code.substring(0,1)) == gen) {
                        // look at the second character, and see if we already added it to that list.
                        String how = code.substring(1,2).toUpperCase();
                        if (how.equals("L")) {
                            // The contains checks stop a repeated code, such as "3L" listed twice,
                            // from adding the same entry twice to one group.
                            if (!l.contains(entry)) {
                                added= true;
                                l.add(entry);
                            }
                        } else if (how.equals("T")) {
                            if (!t.contains(entry)) {
                                added= true;
                                t.add(entry);
                            }
                        } else if (how.equals("S")) {
                            if (!s.contains(entry)) {
                                added= true;
                                s.add(entry);
                            }
                        } else if (how.equals("M")) {
                            if (!m.contains(entry)) {
                                added= true;
                                m.add(entry);
                            }
                        } else if (how.equals("E")) {
                            if (!e.contains(entry)) {
                                added= true;
                                e.add(entry);
                            }
                        }
                    }
                }

            }
            // o also catches Pokémon whose only current-generation codes use another letter, such
            // as "3X".
            if (!added && !o.contains(entry)) o.add(entry);
        }

        // create our dictionary array!
        PKJSONSerializer.PTArray sections = new PKJSONSerializer.PTArray(6);

        // The comparator is chosen once and used for all six groups, so every section is sorted
        // the same way.
        Comparator<Object> comparator = numberComparator;
        // Sort key 1 sorts by name. Any other value sorts with numberComparator.
        if (dexAct.settings.getSortKey() == 1) comparator = nameComparator;

        // Sections are added in this fixed order whatever the sort setting; only the rows inside
        // each section are sorted.
        addMoveSection(sections, l, comparator, EncryptedStrings.getInstance().encText38);
        addMoveSection(sections, o, comparator, EncryptedStrings.getInstance().encText43);
        addMoveSection(sections, e, comparator, EncryptedStrings.getInstance().encText40);
        addMoveSection(sections, m, comparator, EncryptedStrings.getInstance().encText39);
        addMoveSection(sections, s, comparator, EncryptedStrings.getInstance().encText42);
        addMoveSection(sections, t, comparator, EncryptedStrings.getInstance().encText41);

        return sections;
    }


    private void bindMoveList(View rootView) {
        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        // The sections are rebuilt on every view creation, so they follow the game and sort
        // setting in force at that moment.
        PokemonListAdapter adapter = new PokemonListAdapter(getActivity(), R.layout.dex_pkm_rw, buildMoveSections(), R.id.dex_info_pokemon_row);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(dexAct.new PokemonClickListener(listView.getAdapter()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;

        this.initData();

        int idx = getArguments().getInt("section_number");

        if (idx == 1) {
            rootView = inflater.inflate(R.layout.frag_dex_mv_main, container, false);
            try {
                // Exceptions are printed and swallowed, so the page still returns the inflated
                // layout with whatever fields were set before the failure.
                bindMoveDetail(rootView);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            rootView = inflater.inflate(R.layout.frag_dex_list, container, false);
            try {
                bindMoveList(rootView);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return rootView;
    }

}
