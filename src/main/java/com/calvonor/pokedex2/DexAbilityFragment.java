/*
 * Shows the ability under dexKey on one dex page section. Section 1 shows the ability's name and
 * description text, and every other section lists the Pokémon that have it. onCreateView calls
 * initData first, and both views then read model.getAbilities(). The list is built as a single
 * {title, array} section for PokemonListAdapter, and dexAct supplies the click listener.
 */
package com.calvonor.pokedex2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calvonor.pokedex2.PKJSONSerializer.PTArray;
import com.calvonor.pokedex2.PKJSONSerializer.PTDictionary;

import java.util.Map;

public class DexAbilityFragment extends PKDexAct.DexFragment {
    public static DexAbilityFragment newInstance(int sectionNumber) {
        DexAbilityFragment fragment = new DexAbilityFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }
    
    private void bindAbilityView(View view) {
    	// The ability must exist under dexKey, since it is used below without a null check.
    	PTDictionary ability = (PTDictionary) model.getAbilities().get(dexKey);
    	TextView t = (TextView) view.findViewById(R.id.text);
    	t.setText(ability.get(EncryptedStrings.getInstance().encText87).toString());
    	
    	t = (TextView) view.findViewById(R.id.desc);
    	if (ability.get("desc") != null) {
    		// The two U+3000 ideographic spaces put an indent at the start of the text.
    		t.setText("\u3000\u3000" + ability.get(EncryptedStrings.getInstance().encText121));
    	} else if (ability.get("shortDesc") != null) {
    		t.setText(ability.get("shortDesc").toString());
    	}
    }
    
    private void bindListView(View view) {
    	PTDictionary entity = (PTDictionary) model.getAbilities().get(dexKey);
    	if (entity != null) {
    		String abilityName = entity.get(EncryptedStrings.getInstance().encText87).toString();
    		PTArray rows = new PTArray();
			
    		for (Map.Entry<String, Object> entry : model.getPokemonAvailable().entrySet()) {
    			String key = entry.getKey();
    			PTDictionary pokemon = (PTDictionary) entry.getValue();
    			// Compares the ability name with the values of the Pokémon's encText92 table; a
    			// Pokémon without that table makes this throw.
    			if (((PTDictionary) pokemon.get(EncryptedStrings.getInstance().encText92))
						.values().contains(abilityName)) {

    				PTDictionary row;
    				if ((row = PokemonListAdapter.buildEntry(
    						pokemon, key)) != null) {
    				     rows.add(row);
    				}
    			}
    		}
    		
    		PTArray creatures = new PTArray();
    		// One section titled encText44, in the same {title, array} shape that the other dex
    		// lists give PokemonListAdapter.
    		creatures.add(JsonConverter.zipToDictionary(new String[] {
    				"title",
    				"array",
    			},
    			new Object[] {EncryptedStrings.getInstance().encText44, rows}));
    		
    		ListView dexList = (ListView) view.findViewById(R.id.listView);
    		dexList.setAdapter(new PokemonListAdapter(getActivity(),
    				R.layout.dex_pkm_rw, creatures, R.id.dex_info_pokemon_row));
    		dexList.setOnItemClickListener(
    				dexAct.new PokemonClickListener(dexList.getAdapter()));
    	}
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initData();
    	View view;
    	// 1 shows the ability page; any other number shows the Pokémon list.
    	if (getArguments().getInt("section_number") == 1) {
    		view = inflater.inflate(R.layout.frag_dex_abi_main, container, false); 
    		bindAbilityView(view);
    	} else {
    		view = inflater.inflate(R.layout.frag_dex_list, container, false);
    		bindListView(view);
    	}
    	
        return view;
    }
}
