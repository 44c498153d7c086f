/*
 * Shows a type on one dex page section: its chart of weaknesses, resistances and immunities, its
 * moves grouped by category, or its Pokémon grouped by typing. onCreateView calls initData and
 * then one of three show methods by section number. Each looks up dexKey in model.getTypes() and
 * leaves the view unfilled when it is absent. The lists are arrays of {title, array} dictionaries
 * made with JsonConverter.zipToDictionary, handed to PokemonListAdapter or DexRowAdapter, with
 * click listeners that dexAct builds from the same adapter.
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
import com.calvonor.pokedex2.UI.PKTypBtn;

/**
 * Fragment for one section of a dex page. The "section_number" argument chooses the content: 1 is
 * the type chart, 2 is the move list, and any other value is the pokemon list for dexKey.
 */
public class DexTypeFragment extends PKDexAct.DexFragment
{
    /**
     * The section number goes into the arguments bundle so it survives when the fragment is
     * re-created. onCreateView reads it back under the same key.
     */
    public static DexTypeFragment newInstance(int sectionNumber)
    {
        DexTypeFragment fragment = new DexTypeFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

	/**
	 * Splits the pokemon of dexKey into up to three titled sections. If dexKey has no index entry,
	 * nothing happens and the list view gets no adapter.
	 */
	private void showPokemonList(View root)
	{
		PTDictionary indexEntry = (PTDictionary) model.getTypes().get(dexKey);
	
		if (indexEntry != null)
		{
			// The shown type name, put into every section header format below.
			String dexTitle = GameInfo.typeName(dexKey);
			// Must be present under "pokemons" and must hold String keys, or the loop below
			// throws.
			PTArray array = (PTArray) indexEntry.get("pokemons");
			PTArray rootArray = new PTArray(3);
			PTArray singleTypeArray = new PTArray();
			PTArray secondaryTypeArray = new PTArray();
			PTArray primaryTypeArray = new PTArray();
			
			PTDictionary pokemonData = model.getPokemonAvailable();
			
			// Keys with no pokemon data, or whose buildEntry result is null, are dropped without
			// notice.
			for (String key : (Iterable<String>) array)
			{
				PTDictionary data = (PTDictionary) pokemonData.get(key);
				
				if (data != null)
				{
					PTDictionary item = PokemonListAdapter.buildEntry(data, key);
					
					if (item != null)
					{
					    // types must not be null here, because size() is called on it. The first
					    // type is lowercased before the comparison, so it can only match dexKey if
					    // dexKey is lowercase too.
					    PTArray types = (PTArray) data.get(EncryptedStrings.getInstance().encText90);
					    
					    // Fewer than two entries, first entry equal to this dex key, or any other
					    if (types.size() < 2)
					    {
					    	// For example, types ["fire"] land here whatever dexKey is.
					    	singleTypeArray.add(item);
					    }
						else if (types.get(0).toString().toLowerCase().equals(dexKey))
						{
							// With dexKey "fire", types ["Fire", "Flying"] match here after
							// lowercasing, while ["Water", "Fire"] go to the secondary group.
							primaryTypeArray.add(item);
						}
						else
						{
							secondaryTypeArray.add(item);
						}
					}
				}
			}
			
			// The order of these adds sets the order of the sections: secondary, then primary,
			// then single. A group with no items gets no header. rootArray's capacity of 3 matches
			// the most sections possible.
			if (secondaryTypeArray.size() > 0)
			{
				rootArray.add(JsonConverter.zipToDictionary(new String[] {"title", "array"}, new Object[] {String.format(EncryptedStrings.getInstance().encText50, dexTitle), secondaryTypeArray}));
			}
			
			if (primaryTypeArray.size() > 0)
			{
				rootArray.add(JsonConverter.zipToDictionary(new String[] {"title","array"}, new Object[] {String.format(EncryptedStrings.getInstance().encText49, dexTitle), primaryTypeArray}));
			}
			
			if (singleTypeArray.size() > 0)
			{
				rootArray.add(JsonConverter.zipToDictionary(new String[] {"title","array"}, new Object[] {String.format(EncryptedStrings.getInstance().encText48, dexTitle), singleTypeArray}));
			}
			
			ListView listView = (ListView) root.findViewById(R.id.listView);
			// The adapter is handed the list of {title, array} sections built above, in that
			// order.
			PokemonListAdapter adapter = new PokemonListAdapter(dexAct, R.layout.dex_pkm_rw, rootArray, R.id.dex_info_pokemon_row);
			listView.setAdapter(adapter);
			// The listener is built from the adapter set just above, so its positions match the
			// rows shown.
			listView.setOnItemClickListener(dexAct.new PokemonClickListener(listView.getAdapter()));
		}
	}
	
	/**
	 * Fills the buttons in order from types and hides the unused ones with INVISIBLE, so the
	 * layout keeps their space. Types beyond buttons.length are not shown. types must not be null.
	 */
	private void setTypeButtons(PKTypBtn[] buttons, PTArray types)
	{
		for (int i = 0; i < buttons.length; i++)
		{
			PKTypBtn button = buttons[i];
			
			if (types != null && i < types.size())
			{
				// Each entry must be a String; colorOf turns it into the value the button shows.
				button.setType(PKTypBtn.colorOf((String) types.get(i)));
				button.setVisibility(View.VISIBLE);
			}
			else
			{
				button.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Groups moves by category. "physical" and "special" get their own sections, and any other
	 * value, including an unknown one, goes to the status section. The sections appear in the
	 * order status, special, physical.
	 */
	private void showMoveList(View root)
	{
		PTDictionary indexEntry = (PTDictionary) model.getTypes().get(dexKey);
		
		if (indexEntry != null)
		{
			String dexTitle = GameInfo.typeName(dexKey);
			// Must be present under "moves" and must hold String keys, like "pokemons" above.
			PTArray array = (PTArray) indexEntry.get("moves");
			PTArray rootArray = new PTArray(3);
			PTArray specialArray = new PTArray();
			PTArray statusArray = new PTArray();
			PTArray physicalArray = new PTArray();
			
			// Moves are loaded before the loop because buildSummary reads the moves table.
			model.getMoves();
			
			for (String key : (Iterable<String>) array)
			{
				// Moves for which buildSummary returns null are left out.
				PTDictionary data = DexRowAdapter.buildSummary(key);
				
				if (data != null)
				{
					// Every summary must hold a category value, since toString() is called on it.
					// It is lowercased, so differences in case do not matter.
					String catKey = data.get(EncryptedStrings.getInstance().encText84).toString().toLowerCase();
					
					// "Physical" and "PHYSICAL" both match; "Status" and anything unknown fall to
					// the last branch.
					if (catKey.equals("physical"))
					{
						physicalArray.add(data);
					}
					else if (catKey.equals("special"))
					{
						specialArray.add(data);
					}
					else
					{
						statusArray.add(data);
					}
				}
			}
			
			if (statusArray.size() > 0)
			{
				rootArray.add(JsonConverter.zipToDictionary(new String[] {"title","array"}, new Object[] {String.format(EncryptedStrings.getInstance().encText47, dexTitle), statusArray}));
			}

			if (specialArray.size() > 0)
			{
				rootArray.add(JsonConverter.zipToDictionary(new String[] {"title","array"}, new Object[] {String.format(EncryptedStrings.getInstance().encText46, dexTitle), specialArray}));
			}
			
			if (physicalArray.size() > 0)
			{
				rootArray.add(JsonConverter.zipToDictionary(new String[] {"title","array"}, new Object[] {String.format(EncryptedStrings.getInstance().encText45, dexTitle), physicalArray}));
			}
			
			ListView listView = (ListView) root.findViewById(R.id.listView);
			// Move rows use their own layout and row id, and MoveClickListener is used instead of
			// the Pokémon click listener.
			DexRowAdapter adapter = new DexRowAdapter(dexAct, R.layout.dex_mv_rw, rootArray, R.id.dex_info_move_row);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(dexAct.new MoveClickListener(listView.getAdapter()));
		}
	}
	
	/**
	 * The layout has 5 weakness slots, 10 resistance slots and 5 immunity slots. Entries past
	 * those counts are not shown.
	 */
	private void showTypeChart(View root)
	{
		PTDictionary indexEntry = (PTDictionary) model.getTypes().get(dexKey);
		
		if (indexEntry != null)
		{
			TextView text = (TextView) root.findViewById(R.id.text);
			text.setText(GameInfo.typeName(dexKey));
				
			setTypeButtons(
				new PKTypBtn[] {
					(PKTypBtn) root.findViewById(R.id.weak1),
					(PKTypBtn) root.findViewById(R.id.weak2),
					(PKTypBtn) root.findViewById(R.id.weak3),
					(PKTypBtn) root.findViewById(R.id.weak4),
					(PKTypBtn) root.findViewById(R.id.weak5)
				},
				(PTArray) indexEntry.get("weaknesses")
			);
				
			setTypeButtons(
				new PKTypBtn[] {
					(PKTypBtn) root.findViewById(R.id.res1),
					(PKTypBtn) root.findViewById(R.id.res2),
					(PKTypBtn) root.findViewById(R.id.res3),
					(PKTypBtn) root.findViewById(R.id.res4),
					(PKTypBtn) root.findViewById(R.id.res5),
					(PKTypBtn) root.findViewById(R.id.res6),
					(PKTypBtn) root.findViewById(R.id.res7),
					(PKTypBtn) root.findViewById(R.id.res8),
					(PKTypBtn) root.findViewById(R.id.res9),
					(PKTypBtn) root.findViewById(R.id.res10)
				},
				(PTArray) indexEntry.get("resistances")
			);
					
			// Kept in a local because the label check below reads it again.
			PTArray immunitiesArray = (PTArray) indexEntry.get("immunities");
	
			setTypeButtons(
				new PKTypBtn[] {
					(PKTypBtn) root.findViewById(R.id.imm1),
					(PKTypBtn) root.findViewById(R.id.imm2),
					(PKTypBtn) root.findViewById(R.id.imm3),
					(PKTypBtn) root.findViewById(R.id.imm4),
					(PKTypBtn) root.findViewById(R.id.imm5)
				},
				immunitiesArray
			);
	
			TextView noImmunitiesView = (TextView) root.findViewById(R.id.no_imms);
			
			// The "no immunities" label appears only when the list is missing or empty.
			if (immunitiesArray == null || (immunitiesArray.size() < 1))
			{
				noImmunitiesView.setVisibility(View.VISIBLE);
			}
			else
			{
				noImmunitiesView.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Must come before the show methods, which read model and dexKey.
		initData();
		
        // getArguments must be non-null, so the fragment has to be made through newInstance.
        int fragmentId = getArguments().getInt("section_number");
        View root;
        
        if (fragmentId == 1)
        {
	        root = inflater.inflate(R.layout.frag_dex_type_main, container, false);
			showTypeChart(root);
        }
        else if (fragmentId == 2)
        {
	        root = inflater.inflate(R.layout.frag_dex_mvs, container, false);
			showMoveList(root);
        }
        else
        {
	        root = inflater.inflate(R.layout.frag_dex_list, container, false);
			showPokemonList(root);
        }
        
        return root;
    }
}
