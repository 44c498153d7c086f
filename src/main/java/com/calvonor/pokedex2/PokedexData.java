/*
 * Builds game-filtered views of the Pokédex data. One shared instance loads full dictionaries from
 * asset files when it is constructed. setGameId then rebuilds the ability, item, move, Pokémon and
 * type dictionaries from them, keeping entries the chosen game's generation allows. It also loads
 * the per-game Pokémon array and, for one group, the location tables. The getters hand out these
 * dictionaries directly, so each reflects the most recent setGameId call.
 */
package com.calvonor.pokedex2;

import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.calvonor.pokedex2.PKJSONSerializer.PTArray;
import com.calvonor.pokedex2.PKJSONSerializer.PTDictionary;

import java.util.HashMap;
import java.util.Map.Entry;

public class PokedexData {

	private PTDictionary abilities = new PTDictionary();
	private PTDictionary items = new PTDictionary();
	private PTDictionary moves = new PTDictionary();
	private PTDictionary pokemonList = new PTDictionary();
	private PTDictionary types = new PTDictionary();
	private PTDictionary eggGroupsAll = new PTDictionary();
	private PTDictionary natDex = new PTDictionary();
	
	private PTArray pokemonArray;
	private PTDictionary locations;
	
	// the unfiltered stuff
	private PTDictionary abilityDict;
	private PTDictionary itemDict;
	private PTDictionary moveDict;
	private PTDictionary typeDict;
	private PTDictionary pokemonDict;
	private PTDictionary eggGroupDict;
	private PTDictionary items7Dict;
	private PTDictionary learnsetDict;
	
	private PTDictionary itemLocations;
	private PTDictionary pokemonLocations;
	
	private AssetManager assets;
	
	private int gameId;
	
	/**
	 * Appended to every asset name that is loaded, so "nat." becomes "nat.d".
	 */
	private static String fileSuffix = "d";
	
	/**
	 * Loads all unfiltered dictionaries, then filters them for the stored game. Because gameId
	 * starts at 0, a stored game of 0 makes setGameId do nothing, leaving the filtered
	 * dictionaries empty and pokemonArray null.
	 */
	private PokedexData(ContextWrapper context)
	{
		
		assets = context.getAssets();
		
		
		long  loadStart = System.currentTimeMillis();
		
		natDex = loadDictionary("nat."+fileSuffix);
		abilityDict = loadDictionary("abi."+fileSuffix);
		itemDict = loadDictionary("itms."+fileSuffix);
		moveDict = loadDictionary("mvs."+fileSuffix);
		typeDict = loadDictionary("types."+fileSuffix);
		pokemonDict = loadDictionary("pkdex."+fileSuffix);
		eggGroupDict = loadDictionary("eggGp."+fileSuffix);
		items7Dict = loadDictionary("items7."+fileSuffix);
		learnsetDict = loadDictionary("learnset."+fileSuffix);
		
		eggGroupsAll = eggGroupDict;
		
		long loadEnd = System.currentTimeMillis();
		System.out.println("pr json : "+(loadEnd - loadStart));
		
		SettingsStore store = SettingsStore.getInstance(context);
		this.setGameId(store.getCurrentGame());
		System.out.println("set g id : "+(System.currentTimeMillis() - loadEnd));
	}

	private static final Object lock = new Object();
	private static PokedexData instance = null;
	
	/**
	 * Checks instance twice, before and inside the lock, so concurrent first calls build only one
	 * instance. The context is used only on the call that builds it and is ignored afterwards.
	 */
	public static PokedexData getInstance(ContextWrapper context)
	{
		  if(instance == null)
		  {
			  synchronized(lock)
			  {
			  if (instance == null) {
			    instance = new PokedexData(context);
			  }
			  }
		  }

		  return instance;
	}
	
	
	private PTArray loadArray(String filename)
	{
		return PKJSONSerializer.arrayOfFile(filename);
	}
	
	private PTDictionary loadDictionary(String filename)
	{
		return PKJSONSerializer.dictOfFile(filename);
	}
	
	
	private static HashMap<String, Long> typeIds = null;
	
	/**
	 * Builds the name table lazily, mapping the 18 names to 1..18 by their array position. The
	 * lookup lowercases its argument, so "Steel" gives 17, and any unknown name gives 0.
	 */
	private long typeIdOf(String name)
	{
		if (typeIds==null) {
			typeIds = new HashMap<String, Long>(18);
			final String[] nameArr = {"",
					"normal",
					"fire",
					"water",
					"grass",
					"electric",
					"ice",
					"fighting",
					"poison",
					"ground",
					"flying",
					"psychic",
					"bug",
					"rock",
					"ghost",
					"dragon",
					"dark",
					"steel",
					"fairy"};
			for (int i=1; i<19; i++) {
				typeIds.put(nameArr[i], (long) i);
			}
		}
		Long result = typeIds.get(name.toLowerCase());
		return result!=null ? result : 0;
	}
	
	/**
	 * Gates an ability by its number against a per-generation upper bound. In generation 6 the
	 * bound depends on the group: below 16 it is 189, otherwise 200. A negative number depends
	 * only on whether the game id is above 4, zero is always rejected, and an unlisted generation
	 * is rejected.
	 */
	private boolean isAbilityAvailable(long game_id, long ge, long vg, long dexNum)
	{
		if (dexNum<0) {
			return game_id>4;
		}
		
		if (dexNum==0) {
			return false;
		}
		if (ge==7) {
			return true;
		}
		if (ge==6) {
			if(vg<16)
				return dexNum<189;
			else
				return dexNum<200;
		}
		if (ge==5) {
			return dexNum<165;
		}
		if(ge==4) {
			return dexNum<124;
		}
		if(ge==3) {
			return dexNum<77;
		}
		return false;
	}
	
	/**
	 * Accepts a positive number below its generation's bound; for example, generation 3 accepts 1
	 * to 386. Generation 7 accepts any positive number, and an unknown generation accepts none.
	 */
	private boolean isPokemonAvailable(long ge, long vg, long dexNum, int fromVg)
	{
		if (dexNum<=0) {
			return false;
		}
		if (ge==7) {
			return true;
		}
		if (ge==6) {
			return dexNum<719;
		}
		if (ge==5) {
			return dexNum<650;
		}
		if(ge==4) {
			return dexNum<494;
		}
		if(ge==3) {
			return dexNum<387;
		}
		if(ge==2) {
			return dexNum<252;
		}
		if(ge==1) {
			return dexNum<152;
		}
		return false;
	}

	/**
	 * Unlike the other checks, this one derives the generation from the game id itself.
	 */
	private boolean isMoveAvailable(long gameId, long dexNum)
	{
		int gen = GameInfo.generationOf(gameId);
		if (dexNum<=0) {
			return false;
		}
		if (gen==7) {
			return true;
		}
		if (gen==6) {
			return dexNum<617;
		}
		if (gen==5) {
			return dexNum<560;
		}
		if(gen==4) {
			return dexNum<468;
		}
		if(gen==3) {
			return dexNum<355;
		}
		if(gen==2) {
			return dexNum<252;
		}
		if(gen==1) {
			return dexNum<166;
		}
		return false;
	}
	
	/**
	 * Uses ids from typeIdOf: 16 and 17 need generation 2 or later, 18 and above needs generation
	 * 6 or later. For example, "fairy" (18) is dropped in generation 5, and unknown names (0) are
	 * always kept.
	 */
	private boolean isTypeAvailable(long game_id, long typeid)
	{
		int gen = GameInfo.generationOf(game_id);
		if (typeid>=16) {
			if (typeid<18) {
				return gen>1;
			}
			else {
				return gen>5;
			}
		}
		return true;
	}

	
	public PTArray getPokemon()
	{
		return pokemonArray;
	}
	
	/**
	 * Returns null when the name has no entry; otherwise it returns that entry's "learnset" value.
	 */
	public PTDictionary getLearnset(String pokemonName)
	{
		PTDictionary result = (PTDictionary) learnsetDict.get(pokemonName);
		return result == null ? null : (PTDictionary) result.get("learnset");
	}
	
	/**
	 * Rebuilds the filtered data only when the id changes, so repeating the same id is cheap.
	 */
	public void setGameId(int gameId)
	{
		if(this.gameId != gameId)
		{
			this.gameId = gameId;
			int gameGen = GameInfo.generationOf(gameId);
			int gameGrp = GameInfo.groupOf(gameId);
			
	
			abilities.clear();
			for(Entry<String,Object> entry : abilityDict.entrySet()) {
				 String name = entry.getKey();
		         PTDictionary value = (PTDictionary)entry.getValue();
		         
				if(this.isAbilityAvailable(gameId, gameGen, gameGrp, (Long) value.get(EncryptedStrings.getInstance().encText89)))
				{
					abilities.put(name, value);
				}
			}
			
			// Above 29 the full items7Dict is used as is, so items and items7Dict then share one
			// object.
			if(gameId > 29) 
			{
				items = items7Dict;
			} 
			else 
			{
				// items may still point at items7Dict, which must not be cleared
				if (items == items7Dict) {
					items = new PTDictionary();
				} else {
					items.clear();
				}
				
				// Only items whose number, as a string, is a key of the group's file are kept. The
				// value found there is written into the shared itemDict entry, so it remains after
				// later game changes.
				String path = String.format("itm_d_%d."+fileSuffix, gameGrp);
				PTDictionary available = loadDictionary(path);
				
				for(Entry<String, Object> entry : itemDict.entrySet()) {
					String name = entry.getKey();
					PTDictionary value = (PTDictionary)entry.getValue();
					
					Object numberObj = value.get(EncryptedStrings.getInstance().encText89);
					if(numberObj != null)
					{
						String number = numberObj.toString();
						if(available.containsKey(number))
						{
							value.put(EncryptedStrings.getInstance().encText121, available.get(number));
							items.put(name, value);
						}
					}
				}
			}
			
			
			
			moves.clear();
			
			for(Entry<String, Object> entry : moveDict.entrySet()) {
				 String name = entry.getKey();
		         PTDictionary value = (PTDictionary)entry.getValue();
		         
				Long dexNum = (Long) value.get(EncryptedStrings.getInstance().encText89);
				if(dexNum != null && this.isMoveAvailable(gameId, dexNum))
				{
					moves.put(name, value);
				}
			}
			
			pokemonList.clear();
			
			for(Entry<String, Object> entry : pokemonDict.entrySet())
			{
				 String name = entry.getKey();
		         PTDictionary value = (PTDictionary)entry.getValue();
		         
				Long dexNum = (Long) value.get(EncryptedStrings.getInstance().encText89);
				if(dexNum != null)
				{
					int fromvg = 0;
					if(value.get("fromvg") != null)
						fromvg = ((Long) value.get("fromvg")).intValue();
					
					if(this.isPokemonAvailable(gameGen, gameGrp, dexNum, fromvg))
					{
						pokemonList.put(name, value);
					}
				}
			}
			
			types.clear();
			
			for(Entry<String, Object> entry : typeDict.entrySet())
			{
				String key = entry.getKey();
				
				if(isTypeAvailable(gameId, this.typeIdOf(key)))
					types.put(key, typeDict.get(key));
			}
			
			// Loaded by game id rather than by group; for example, game 12 reads "pkm_d_12.d".
			String pokemonArrayPath = String.format("pkm_d_%d."+fileSuffix, gameId);
			pokemonArray = loadArray(pokemonArrayPath);
			
			// The three location tables are loaded once for group 15 and kept while the group
			// stays 15. Any other group sets all three to null, so their getters return null.
			if(gameGrp == 15) {
				if(locations == null) {
					locations = loadDictionary(String.format("locs_%d."+fileSuffix, gameGrp));
					itemLocations = loadDictionary(String.format("itm_loc_%d."+fileSuffix, gameGrp));
					pokemonLocations = loadDictionary(String.format("pkm_loc_%d."+fileSuffix, gameGrp));
				}
			} else {
				pokemonLocations = null;
				itemLocations = null;
				locations = null;
			}
		}
	
	}
	
	/**
	 * Abilities, moves, the Pokémon list and types are cleared and refilled in place, so a
	 * reference held by a caller changes on the next game change.
	 */
	public PTDictionary getAbilities()
	{
		return abilities;
	}
	
	public PTDictionary getItems()
	{
		return items;
	}
	
	public PTDictionary getMoves()
	{
		return moves;
	}
	
	public PTDictionary getPokemonAvailable()
	{
		return pokemonList;
	}
	
	public PTDictionary getTypes()
	{
		return types;
	}
	
	public PTDictionary getEggGroups()
	{
		return eggGroupsAll;
	}
	
	public PTDictionary getNatDex()
	{
		return natDex;
	}
	
	public PTDictionary getLocations()
	{
		return locations;
	}
	
	
	public PTDictionary getItemLocations()
	{
		return itemLocations;
	}
	
	public PTDictionary getPokemonLocations()
	{
		return pokemonLocations;
	}
	
}
