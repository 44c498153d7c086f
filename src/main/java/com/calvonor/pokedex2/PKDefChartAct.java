/*
 * Shows one row per attacking type with its multiplier against the defender. onCreate reads the
 * two type colours from the intent and turns them into chart indices with PKTypBtn.typeIndexOf. It
 * then asks TypeChart for the effectiveness bytes under the current settings and pairs byte i + 1
 * with attackingTypes()[i]. The rows are plain strings in a simple list, and the up button only
 * finishes the screen.
 */
package com.calvonor.pokedex2;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvonor.pokedex2.UI.PKTypBtn;

import java.util.ArrayList;

/**
 * A Pokémon's type defence chart: for each attacking type, the damage multiplier against the
 * Pokémon's one or two types. The intent gives the types as PKTypBtn colours ("type1", "type2";
 * absent is 0) and the name ("pokemonName").
 */
public class PKDefChartAct extends BaseActivity {

	/**
	 * The attacking types in chart order (index 1 normal ... 18 fairy).
	 */
	static String[] attackingTypes() {
		// The order must match TypeChart's columns, since row i reads column i + 1.
		EncryptedStrings s = EncryptedStrings.getInstance();
		return new String[] {
			s.Type_Normal, s.Type_Fire, s.Type_Water, s.Type_Grass, s.Type_Electric, s.Type_Ice,
			s.Type_Fighting, s.Type_Poison, s.Type_Ground, s.Type_Flying, s.Type_Psychic, s.Type_Bug,
			s.Type_Rock, s.Type_Ghost, s.Type_Dragon, s.Type_Dark, s.Type_Steel, s.Type_Fairy
		};
	}

	/**
	 * "×2", "×0.5", "×0.25", "×0": whole multipliers show no decimals.
	 */
	static String formatMultiplier(float m) {
		// The int cast truncates, so the test holds only for whole values. 2.0f gives "×2" and 0f
		// gives "×0", while 0.5f fails the test and prints through Float.toString as "×0.5".
		if (m == (int) m) return "\u00d7" + (int) m;
		return "\u00d7" + m;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_def_chart);

		Intent intent = getIntent();
		// An absent extra gives 0, which is passed to PKTypBtn.typeIndexOf unchanged.
		int type1 = intent.getIntExtra("type1", 0);
		int type2 = intent.getIntExtra("type2", 0);
		String name = intent.getStringExtra("pokemonName");

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle(name);
		}
		// Sets the activity title too, so the name is set even when getActionBar returns null.
		setTitle(name);

		((TextView) findViewById(R.id.pkm_name)).setText(name);

		// Column i of the product is the attacking type with chart index i; column 0 is unused.
		byte[] effect = TypeChart.getEffectiveness(PKTypBtn.typeIndexOf(type1),
				PKTypBtn.typeIndexOf(type2), settings);
		// The list is sized up front to the 18 rows it will hold.
		String[] types = attackingTypes();
		ArrayList<String> rows = new ArrayList<String>(types.length);
		for (int i = 0; i < types.length; i++) {
			// For a lone Fairy defender in game 24, the Dragon row reads "Dragon ×0" and the
			// Poison row "Poison ×2".
			rows.add(GameInfo.typeName(types[i]) + " " + formatMultiplier(TypeChart.toMultiplier(effect[i + 1])));
		}

		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
