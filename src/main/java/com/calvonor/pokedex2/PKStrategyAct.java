/*
 * Shows one strategy entry, taken from PKDexAct.selectedEntry, on a single screen. showPokemon
 * reads the entry's json dictionary and fills in ability, item, nature, up to four moves, IVs, EVs
 * and a description. It hides each value view and its title when the field is missing. formatStats
 * turns an IV or EV dictionary into one line, dropping values not worth showing; for users without
 * the pro upgrade, an ad is loaded first once the app's delay has passed.
 */
package com.calvonor.pokedex2;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvonor.pokedex2.PKJSONSerializer.PTArray;
import com.calvonor.pokedex2.PKJSONSerializer.PTDictionary;

import java.util.ArrayList;

public class PKStrategyAct extends BaseActivity {
	/**
	 * Reads six stats by key and skips any equal to 31 or to neutral. It formats the rest with the
	 * matching format string and joins them with " / ". For EVs neutral is 0, so the values 252,
	 * 0, 0, 0, 4, 252 leave three entries. Returns null when nothing is left, so the caller can
	 * hide the row.
	 */
	private String formatStats(PTDictionary stats, int neutral) {
		PTArray statList = new PTArray(5);
		String[] keys = new String[] {
				EncryptedStrings.getInstance().encText110,
				EncryptedStrings.getInstance().encText111,
				EncryptedStrings.getInstance().encText112,
				EncryptedStrings.getInstance().encText113,
				EncryptedStrings.getInstance().encText114,
				EncryptedStrings.getInstance().encText115
		};
		
		String[] formats = new String[] {
				EncryptedStrings.getInstance().encText57,
				EncryptedStrings.getInstance().encText58,
				EncryptedStrings.getInstance().encText59,
				EncryptedStrings.getInstance().encText60,
				EncryptedStrings.getInstance().encText61,
				EncryptedStrings.getInstance().encText62
		};
		
		for (int i = 0; i < 6; i++) {
			// Every one of the six keys must be present, and the value is read through toString
			// before parsing.
			int val = Integer.parseInt(stats.get(keys[i]).toString());
			if (val != 31 && val != neutral) {
				statList.add(String.format(formats[i], val));
			}
		}
		
		if (statList.size() == 0) return null; 
		return statList.join(" / ");
	}
	
	private void showPokemon(PTDictionary pkm) {
		((TextView) findViewById(R.id.pkm_name)).setText(pkm.get(EncryptedStrings.getInstance().encText87).toString());

		PTDictionary json = (PTDictionary) pkm.get("json");
		 
		TextView t = (TextView) findViewById(R.id.abi);
		if (json.containsKey("ability")) {
			t.setText(json.get("ability").toString());
		} else {
			t.setVisibility(View.GONE);
			findViewById(R.id.abi_title).setVisibility(View.GONE);
		}

		t = (TextView) findViewById(R.id.itm);
		if (json.containsKey("item")) {
			t.setText(json.get("item").toString());
		} else {
			t.setVisibility(View.GONE);
			findViewById(R.id.itm_title).setVisibility(View.GONE);
		}
		
		t = (TextView) findViewById(R.id.nat);
		if (json.containsKey("nature")) {
			t.setText(json.get("nature").toString());
		} else {
			t.setVisibility(View.GONE);
			findViewById(R.id.nat_title).setVisibility(View.GONE);
		}

		// Moves fill mv1 to mv4 in list order; when the list is shorter, the remaining rows keep
		// their layout text.
		ArrayList<?> moves = (ArrayList<?>) json.get("moveset");
		if (moves != null) {
			TextView[] mvs = new TextView[] {
					(TextView) findViewById(R.id.mv1),
					(TextView) findViewById(R.id.mv2),
					(TextView) findViewById(R.id.mv3),
					(TextView) findViewById(R.id.mv4)
			};
			
			for (int i = 0; i < moves.size(); i++) {
				mvs[i].setText(moves.get(i).toString());
			}
		} else {
			View[] mvst = new View[] {
					findViewById(R.id.mv1),
					findViewById(R.id.mv1_title),
					findViewById(R.id.mv2),
					findViewById(R.id.mv2_title),
					findViewById(R.id.mv3),
					findViewById(R.id.mv3_title),
					findViewById(R.id.mv4),
					findViewById(R.id.mv4_title),
			};
			
			for (int i = 0; i < mvst.length; i++) mvst[i].setVisibility(View.GONE);
		}
		
		PTDictionary stats = (PTDictionary) json.get("IVs");
		String v;
		// IVs pass 31 as neutral, so only values other than 31 are shown.
		if (stats != null && (v = formatStats(stats, 31)) != null) {
			TextView ivst = (TextView) findViewById(R.id.ivs);
			ivst.setText(v);
		} else {
			findViewById(R.id.ivs).setVisibility(View.GONE);
			findViewById(R.id.ivs_title).setVisibility(View.GONE);
		}
		
		TextView desc = (TextView) findViewById(R.id.desc);
		String shortText = pkm.get("short")
				.toString(),
				additional = pkm.get("additional")
				.toString();
		// Two ideographic spaces indent the first line of the short text, and the additional text
		// follows on a new line.
		desc.setText(String.format("%s%s\n%s", "\u3000\u3000", shortText, additional));
		
		if ((stats = (PTDictionary) json.get("EVs")) != null && 
				(v = formatStats(stats, 0)) != null) {
			TextView evst = (TextView) findViewById(R.id.evs);
			evst.setText(v);
		} else {
			findViewById(R.id.evs).setVisibility(View.GONE);
			findViewById(R.id.evs_title).setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_strategy);

		PKApp app = (PKApp) getApplication();
		if (!app.proUpgraded && app.delayElapsed) {
			BaseSearchListActivity.loadAd(this, R.id.ad_layout, PKDexAct.adUnitId);
		}
		
		getActionBar().hide();

		// The entry is a static handoff from the dex screen; when it is null, the layout stays
		// unfilled.
		PTDictionary entry = PKDexAct.selectedEntry;
		if (entry != null) {
			showPokemon(entry);
		}
	}
}
