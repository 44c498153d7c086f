/*
 * Builds the view for one tab of a species detail screen, chosen by the "section_number" argument:
 * 1 is the main details, 2 is the learnable-move list, and 3 is the strategies list. Every tab
 * reads entry data from the inherited model and store, keyed by the key the hosting PKDexAct
 * holds. The move tab walks the species and up to two earlier stages. It splits each learnset by
 * how a move is learned in the current game generation, and adds a final section for moves matched
 * by no code. The main tab fills the mark star, types, abilities, gender, evolution chain, base
 * stats with level-100 ranges, egg groups and locations.
 */
package com.calvonor.pokedex2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.calvonor.pokedex2.PKJSONSerializer.PTArray;
import com.calvonor.pokedex2.PKJSONSerializer.PTDictionary;
import com.calvonor.pokedex2.UI.PKRndImgBtn;
import com.calvonor.pokedex2.UI.PKStBar;
import com.calvonor.pokedex2.UI.PKTypBtn;
import com.calvonor.pokedex2.UI.PKULneBtn;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifImageButton;

/**
 * One tab of the detail screen. It uses the fields model, store, dexAct and dexKey from the
 * DexFragment base, and casts its activity to PKDexAct, so it must be hosted by that activity.
 */
public class PokedexInfoFragment extends PKDexAct.DexFragment {

	/**
	 * The number goes into the argument bundle because onCreateView reads it from there, so tabs
	 * should be created through this method rather than the bare constructor.
	 */
	public static PokedexInfoFragment newInstance(int sectionNumber) {
		PokedexInfoFragment fragment = new PokedexInfoFragment();
		Bundle args = new Bundle();
		args.putInt("section_number", sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        // initData runs before any tab is built, since each builder below reads the inherited
        // model and store.
        initData();
		// タブに表示するView
		int viewNum = getArguments().getInt("section_number");
		// Inflate the layout for this fragment
		View v = (viewNum == 1) ? createMainView(inflater, container, savedInstanceState)
				: (viewNum == 2) ? createMovesView(inflater, container, savedInstanceState)
				: (viewNum == 3) ? createStrategiesView(inflater, container, savedInstanceState)
				: null;
		// Any section number other than 1, 2 or 3 leaves v null, which Android treats as a
		// fragment with no view.
		return v;
	}

    /**
     * Returns a list of section dictionaries, each with "title" and "array". All but the last also
     * carry an Integer "order". dstMoves starts as every move name in the learnset and is shared
     * with every buildMoveSections call, which removes each name it places. What is left after the
     * walk was matched by no code for this generation, and those moves form a final section.
     */
    private ArrayList buildMoveList() {

        final PTArray result = new PTArray();
        final PKDexAct act = (PKDexAct)getActivity();
        PTDictionary dex = (PTDictionary)model.getPokemonAvailable().get(act.getKey());
        // A key missing from the available entries yields an empty list and no sections.
        if (dex==null) return result;
        PTDictionary learnset;
        learnset = model.getLearnset(act.getKey());
        final String parent = (String) dex.get(EncryptedStrings.getInstance().encText93);
        // When the entry has an encText93 value, both the dictionary and the learnset are swapped
        // for the entry of that lowercased name. Later lookups of encText94 then read the swapped
        // entry.
        if (parent != null) {
            dex = (PTDictionary) model.getPokemonAvailable().get(parent.toLowerCase());
            learnset = model.getLearnset(parent.toLowerCase());
        }
        // This is a copy of the learnset's keys. It is the "left" list that every
        // buildMoveSections call below trims.
        final PTArray dstMoves = new PTArray((Collection) learnset.keySet());
        result.addAll(buildMoveSections(learnset, null, dstMoves));


        String pre = (String) dex.get(EncryptedStrings.getInstance().encText94);
        int n = 0;
        final int LIMIT=2;
        // Follows encText94 links at most LIMIT = 2 steps. For a chain A -> B -> C shown at C,
        // step 0 reads B and step 1 reads A, and the loop then stops even if A has a link of its
        // own.
        while ((n < LIMIT) && (pre != null) ) {
            pre = pre.toLowerCase();
            final PTDictionary node = (PTDictionary) model.getPokemonAvailable().get(pre);
            final PTDictionary nodeMoves = model.getLearnset(pre);
            // A link naming an absent entry ends the walk. Sections already gathered are kept.
            if (node == null) { /* something wrong in data :( */
                break;
            }
            // Sections from an earlier stage are titled with that stage's encText91 value, which
            // addMoveSection formats into the per-method title.
            result.addAll(buildMoveSections(nodeMoves, (String) node.get(EncryptedStrings.getInstance().encText91), dstMoves));

            ++n;
            // The next link is read from the stage just handled, so each pass moves one step
            // further back.
            pre = (String) node.get(EncryptedStrings.getInstance().encText94);
        }

        // Sorts the sections by their "order" value, smallest first. Collections.sort is stable, so
        // equal orders keep insertion order: the shown species first, then each earlier stage.
        // Every element needs an Integer "order", or this throws.
        Collections.sort(result, new Comparator() {
            @Override
            public int compare(Object o, Object o2) {
                PTDictionary lhs = (PTDictionary) o;
                PTDictionary rhs = (PTDictionary) o2;
                final Integer lvl = (Integer) lhs.get("order");
                final Integer lvr = (Integer) rhs.get("order");
                return lvl.compareTo(lvr);
            }
        });
        // The leftover section is added after the sort and has no "order" key, so it always ends
        // the list and never reaches the comparator above.
        if (dstMoves.size() > 0) {
            final PKJSONSerializer.PTArray array = new PKJSONSerializer.PTArray(dstMoves.size());
            for (String name : (Collection<String>) dstMoves) {
                final PTDictionary row = DexRowAdapter.buildSummary(name);
                // Names for which buildSummary returns null are dropped from the leftover section.
                if (row != null) array.add(row);
            }
            result.add(JsonConverter.zipToDictionary(new String[]{"title", "array"},
                    new Object[]{EncryptedStrings.getInstance().encText43, array}));
        }
        return result;
    }


    /**
     * Splits one learnset into up to five sections by learn method. src maps a move name to a
     * PTArray of codes. Only codes of the current generation count. Every name placed in a section
     * is removed from left, which the caller shares across calls.
     */
    private PTArray buildMoveSections(PTDictionary src, String section, PTArray left) {
        final PTArray byLevel = new PTArray();
        final PTArray byTutor = new PTArray();
        final PTArray byTM = new PTArray();
        final PTArray byEgg = new PTArray();
        final PTArray bySpecial = new PTArray();

        final int gen = store.getGameGeneration();
        for (Map.Entry<String, Object> e : src.entrySet()) {
            final String name = e.getKey();

            final PTArray codes = (PTArray) e.getValue();
            // One summary is built per move and reused for each of its codes. The contains checks
            // below therefore compare summaries built by DexRowAdapter.buildSummary.
            final PTDictionary desc = DexRowAdapter.buildSummary(name);

            // 先頭1文字が世代、2文字目が習得方法
            for (String code : (Iterable<String>) codes) {
                // The generation is a single leading digit. For "5L32" this gives g = 5, method
                // "L" and level "32". A non-digit first character makes Integer.valueOf throw
                // NumberFormatException.
                int g = Integer.valueOf(code.substring(0, 1));
                if (g != gen) continue;
                // The method letter is uppercased, so "5l32" is read as level-up. Letters other
                // than L, M, S, T and E are ignored, and their move stays in left.
                final String how = code.substring(1, 2).toUpperCase();
                if (how.equals("L")) {
                    boolean found = false;
                    final String level = code.substring(2);
                    for (Object item : byLevel) {
                        final Object[] obj = (Object[]) item;
                        // Level-up rows are {summary, level} pairs and are deduplicated on both
                        // parts. A move learned at levels 1 and 20 gives two rows, while a
                        // repeated identical code gives one.
                        if (obj != null && obj[0].equals(desc) && obj[1].equals(level)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        byLevel.add(new Object[]{desc, level});
                        left.remove(name);
                    }
                } else if (how.equals("M")) {
                    if (!byTM.contains(desc)) {
                        byTM.add(desc);
                        left.remove(name);
                    }
                } else if (how.equals("S")) {
                    if (!bySpecial.contains(desc)) {
                        bySpecial.add(desc);
                        left.remove(name);
                    }
                } else if (how.equals("T")) {
                    if (!byTutor.contains(desc)) {
                        byTutor.add(desc);
                        left.remove(name);
                    }
                } else if (how.equals("E")) {
                    if (!byEgg.contains(desc)) {
                        byEgg.add(desc);
                        left.remove(name);
                    }
                }
            }

        }
        final PTArray result = new PTArray(4);

        // Orders TM, egg, special and tutor rows by the encText87 string with String.compareTo,
        // which is case-sensitive.
        final Comparator cmpByName =  new Comparator() {
            @Override
            public int compare(Object o, Object o2) {
                PTDictionary lhs = (PTDictionary) o;
                PTDictionary rhs = (PTDictionary) o2;
                return ((String) lhs.get(EncryptedStrings.getInstance().encText87)).compareTo((String) rhs.get(EncryptedStrings.getInstance().encText87));
            }
        };

        // The order values passed below set the final section order once buildMoveList sorts them:
        // level-up 0, TM 2, egg 4, special 6, tutor 8. The order of these calls does not matter.
        if (byLevel.size()>0) {
            addMoveSection(result, section, byLevel, EncryptedStrings.getInstance().encText38, EncryptedStrings.getInstance().encText30, new Comparator() {
                @Override
                public int compare(Object o, Object o2) {
                    Object[] lhs = (Object[]) o;
                    Object[] rhs = (Object[]) o2;
                    // Levels are compared as numbers, so "9" sorts before "12", which plain string
                    // order would reverse. A level string that is not a whole number makes
                    // Long.parseLong throw.
                    long lvl = Long.parseLong((String) lhs[1]);
                    long lvr = Long.parseLong((String) rhs[1]);
                    return Long.valueOf(lvl).compareTo(Long.valueOf(lvr));
                }
            }, 0);
        }
        if (byTutor.size() > 0) {
            addMoveSection(result, section, byTutor, EncryptedStrings.getInstance().encText41, EncryptedStrings.getInstance().encText51, cmpByName, 8);
        }
        if (byEgg.size() > 0) {
            addMoveSection(result, section, byEgg, EncryptedStrings.getInstance().encText40, EncryptedStrings.getInstance().encText37, cmpByName, 4);
        }
        if(byTM.size()>0) {
            addMoveSection(result, section, byTM, EncryptedStrings.getInstance().encText39, EncryptedStrings.getInstance().encText32, cmpByName, 2);
        }
        if (bySpecial.size() > 0) {
            addMoveSection(result, section, bySpecial, EncryptedStrings.getInstance().encText42, EncryptedStrings.getInstance().encText42, cmpByName, 6);
        }
        return result;
    }

    /**
     * Turns a display name into a key of the abilities table. It first tries the name lowercased
     * with spaces and underscores removed, so "Foo Bar_2" becomes "foobar2". If no entry has that
     * key, it scans all abilities for one whose encText87 value equals the original name exactly.
     * It returns null when neither matches.
     */
    private String findDexKey(String name) {
        String key = name.toLowerCase().replace(" ", "").replace("_", "");

        if (model.getAbilities().get(key) == null) {
            for (Map.Entry<String, Object> entry : model.getAbilities().entrySet()) {
                Object dexName = ((PTDictionary) entry.getValue()).get(EncryptedStrings.getInstance().encText87);
                if (dexName.equals(name)) {
                    return entry.getKey();
                }
            }
            return null;
        }
        return key;
    }

    private View createMovesView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_dex_mvs, container, false);
        ListView listView = (ListView) v.findViewById(R.id.listView);
        // The adapter gets the section list built above. Each section's "title" and "array" come
        // from buildMoveList and addMoveSection.
        DexRowAdapter fa = new DexRowAdapter(getActivity(), R.layout.dex_mv_rw, buildMoveList(), R.id.dex_info_move_row);
        listView.setAdapter(fa);
        // リストビューのアイテムがクリックされた時に呼び出されるコールバックリスナーを登録します
        listView.setOnItemClickListener (dexAct.new MoveClickListener (listView.getAdapter()));
        return v;
    }

    /**
     * Appends one section dictionary to result. When cmp is null, the array keeps its incoming
     * order.
     */
    private void addMoveSection(PTArray result, String section, PTArray array, String title, String titleFormat, Comparator cmp, int order) {

        // A non-empty section name swaps the plain title for titleFormat formatted with that name,
        // as for a pre-evolution's sections. The array is sorted in place.
        if (section != null && section.length() > 0) {
            title = String.format(titleFormat, section);
        }
        if (cmp != null) Collections.sort(array, cmp);
        // The order is boxed as an Integer because buildMoveList's sort casts each "order" value
        // to Integer.
        result.add(JsonConverter.zipToDictionary(new String[]{"title", "array", "order"},
                new Object[]{title, array, Integer.valueOf(order)}));
    }

    private void populateDetails(View v) {
        // The key is captured once. The mark listener below writes the mark under this key.
        final String key = dexAct.getKey();
        final PTDictionary dex = (PTDictionary) model.getPokemonAvailable().get(key);

        ImageButton btnMark = (ImageButton) v.findViewById(R.id.markBtn);
        btnMark.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ImageButton markBtn = (ImageButton) v;
                // Reads the stored mark, flips it with toggleMark, then reads it back to choose
                // the star image. Both branches set PKLstDexAct.needsRefresh and
                // PKMainAct.refreshPending, so either change flags those screens.
                boolean curr = store.hasMark(dexAct.getKey());
                store.toggleMark(key, !curr);
                if (store.hasMark(key)) {
                    markBtn.setImageDrawable(getResources().getDrawable(R.drawable.star_yel));
                    store.toggleMark(key, true);
                    PKLstDexAct.needsRefresh = true;
                    PKMainAct.refreshPending = true;
                } else {
                    markBtn.setImageDrawable(getResources().getDrawable(R.drawable.star_gry));
                    store.toggleMark(key, false);
                    PKLstDexAct.needsRefresh = true;
                    PKMainAct.refreshPending = true;
                }
            }
        });

        // お気に入り画像変更
        if (store.hasMark(key)) {
            // Sets the starting star from the stored mark, so the button matches the saved state
            // before any tap.
            btnMark.setImageDrawable(getResources().getDrawable(R.drawable.star_yel));
        } else {
            btnMark.setImageDrawable(getResources().getDrawable(R.drawable.star_gry));
        }

        // 画面タイトル
        TextView titleTxt = (TextView) v.findViewById(R.id.pkm_name);
        // Kept final because the type-chart listener below captures it.
        final String speciesName = dex.get(EncryptedStrings.getInstance().encText91).toString();

        titleTxt.setText(speciesName);

        // 図鑑ナンバー
        TextView codeTxt = (TextView) v.findViewById(R.id.dex_num);
        Long code = (Long) dex.get(EncryptedStrings.getInstance().encText89);
        // "%03d" pads to at least three digits: 7 shows "#007", and 1000 shows "#1000".
        codeTxt.setText(String.format("#%03d", code));


        // フォルダ名
        String dir = (String) dex.get(EncryptedStrings.getInstance().encText97);

        // 画像
        int size = 240;

        GifImageButton pkmImage = (GifImageButton) v.findViewById(R.id.pkmImgBtn);

        // The main image is requested at size 240 from the folder stored under encText97, with the
        // number as an int.
        pkmImage.loadUrl(PokemonListAdapter.imageUrl(code.intValue(), size, dir), null);

        // The audio name is the encStatic12 template formatted with the entry number.
        final String audio = String.format(EncryptedStrings.encStatic12, code);
        dexAct.startAudio(v, audio);

        // 特欄
        dexAct.loadExtraTab(store.getGameGeneration(), code.intValue());

        // tier

        Button tier = (Button) v.findViewById(R.id.tier);

        // A missing "tier" falls back to the entry named by encText93. If neither entry has one,
        // the button shows empty text.
        String tierTxt = (String) dex.get("tier");
        if (tierTxt == null && dex.get(EncryptedStrings.getInstance().encText93) != null) {
            String base = (String) dex.get(EncryptedStrings.getInstance().encText93);
            PTDictionary dexBase = (PTDictionary) model.getPokemonAvailable().get(base.toLowerCase());
            tierTxt = (String) dexBase.get("tier");
        }
        tier.setText((tierTxt != null) ? tierTxt : "");


        // 属性
        final PTArray types = (PTArray) dex.get(EncryptedStrings.getInstance().encText90);
        PKTypBtn type1 = (PKTypBtn) v.findViewById(R.id.type1);
        // Only the first two types are shown. A missing type's button is INVISIBLE rather than
        // GONE, so it keeps its space in the layout.
        if (types.size() > 0) {
            type1.setType(PKTypBtn.colorOf(types.get(0).toString()));
            type1.setVisibility(View.VISIBLE);
        } else {
            type1.setVisibility(View.INVISIBLE);
        }

        PKTypBtn type2 = (PKTypBtn) v.findViewById(R.id.type2);
        if (types.size() > 1) {
            type2.setType(PKTypBtn.colorOf(types.get(1).toString()));
            type2.setVisibility(View.VISIBLE);
        } else {
            type2.setVisibility(View.INVISIBLE);
        }

        View btnTypeChart = v.findViewById(R.id.effLabel1);
        btnTypeChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chart is opened with the captured name and the entry's full type array.
                dexAct.openTypeChart(speciesName, types);
            }
        });

        // 身長体重
        TextView htw = (TextView) v.findViewById(R.id.height_weight);

        Object weight = dex.get(EncryptedStrings.getInstance().encText98);
        Object height = dex.get(EncryptedStrings.getInstance().encText99);
        DecimalFormat df = new DecimalFormat("###.#");
        // GB, CA and US get imperial units from GameInfo. Elsewhere the raw values pass through
        // the "###.#" pattern, which keeps at most one decimal and drops a trailing zero: 6.0
        // shows "6" and 12.34 shows "12.3".
        if (PKApp.countryCode.equals("GB") || PKApp.countryCode.equals("CA") || PKApp.countryCode.equals("US")) {
            htw.setText(String.format("%s, %s", GameInfo.formatHeightImperial(height), GameInfo.formatWeightImperial(weight)));
        } else {
            htw.setText(String.format("%s m, %s kg", df.format(height), df.format(weight)));
        }

        // 特性
        PTDictionary abilities = (PTDictionary) dex.get(EncryptedStrings.getInstance().encText92);
        PKULneBtn[] abiBtns = new PKULneBtn[]{
                (PKULneBtn) v.findViewById(R.id.abi1), (PKULneBtn) v.findViewById(R.id.abi2),
                (PKULneBtn) v.findViewById(R.id.abi3)
        };

        int i = 0;
        // Slot names are sorted so buttons follow slot order. Digit-named slots sort before "H",
        // so the "H" slot comes last among them.
        List<String> keys = new ArrayList(abilities.keySet());
        Collections.sort(keys);
        for (String slot : keys) {
            // One button is used per slot, in sorted order, from the three in abiBtns.
            final PKULneBtn btn = abiBtns[i++];
            btn.setVisibility(View.VISIBLE);
            String abiName = (String) abilities.get(slot);
            // The label holds the abilities-table key from findDexKey, which is null when the name
            // matches no entry.
            btn.label = findDexKey(abiName);
            if (slot.equals("H")) {
                btn.setText(abiName + "(H)");
            } else {
                btn.setText(abiName);
            }
        }
        // Buttons beyond the number of slots are hidden but keep their space.
        while (i < abiBtns.length) {
            abiBtns[i].setVisibility(View.INVISIBLE);
            ++i;
        }

        // 性別

        PTDictionary dexBase = dex;
        // Gender data comes from the entry named by encText93 only when this entry has neither
        // encText101 nor encText102.
        if (dex.get(EncryptedStrings.getInstance().encText101) == null && dex.get(EncryptedStrings.getInstance().encText102) == null && dex.get(EncryptedStrings.getInstance().encText93) != null) {
            String base = (String) dex.get(EncryptedStrings.getInstance().encText93);
            dexBase = (PTDictionary) model.getPokemonAvailable().get(base.toLowerCase());
        }

        String sex = (String) dexBase.get(EncryptedStrings.getInstance().encText101);
        String gender;
        if (sex != null) {
            // The code "M", "F" or "N" maps to the labels encText5, encText6 or encText7. Any
            // other value is shown as it stands.
            gender = sex.equals("M") ? EncryptedStrings.getInstance().encText5 : sex.equals("F") ? EncryptedStrings.getInstance().encText6 : sex.equals("N") ? EncryptedStrings.getInstance().encText7 : sex;
        } else {
            Object rate = dexBase.get(EncryptedStrings.getInstance().encText102);
            if (rate != null) {
                PTDictionary genderRate = (PTDictionary) rate;
                // The ratios are scaled to percentages before formatting. A value of 0.875 under
                // "M" becomes 87.5, and 0.125 under "F" becomes 12.5.
                Float m = Float.valueOf(genderRate.get("M").toString()) * 100;
                Float f = Float.valueOf(genderRate.get("F").toString()) * 100;
                gender = String.format(EncryptedStrings.getInstance().encText12, m, f);
            } else {
                // When there is neither a fixed code nor a ratio, the label encText8 is shown.
                gender = EncryptedStrings.getInstance().encText8;
            }
        }
        ((TextView) v.findViewById(R.id.gender_text)).setText(gender);

        // 進化
        if (dex.get(EncryptedStrings.getInstance().encText95) == null && dex.get(EncryptedStrings.getInstance().encText94) == null) {
            // With neither an encText95 nor an encText94 link, the evolution area and its header
            // are removed with GONE.
            v.findViewById(R.id.evo_contain_view).setVisibility(View.GONE);
            v.findViewById(R.id.fragment_dex_info_main_evolution).setVisibility(View.GONE);
        } else {

            // evos holds {number, name, key} arrays and evoLv holds Long levels. A level is added
            // only for stages that have an encText96 value, so evoLv can be shorter than evos.
            final PTArray evos = new PTArray(3);
            final PTArray evoLv = new PTArray(2);

            // 表示中のポケモンの図鑑情報
            String number = dex.get(EncryptedStrings.getInstance().encText89).toString();
            String name = dex.get(EncryptedStrings.getInstance().encText91).toString();
            Long evoLevel = (Long) dex.get(EncryptedStrings.getInstance().encText96);
            evos.add(new String[]{number, name, dexAct.getKey()});
            if (evoLevel != null) {
                evoLv.add(evoLevel);
            }
            // addPreEvolutions follows pre-evolution links and inserts at the front, while
            // addPostEvolutions follows evolution links and appends. evos and evoLv therefore
            // read earliest stage first.
            addPreEvolutions(dex, evos, evoLv);
            addPostEvolutions(dex, evos, evoLv);

            // 進化なし判定
            if (evos.size() < 2) {
                v.findViewById(R.id.evo_contain_view).setVisibility(View.GONE);
                v.findViewById(R.id.fragment_dex_info_main_evolution).setVisibility(View.GONE);
            } else {
                PKRndImgBtn[] evoImgs = new PKRndImgBtn[]{
                        (PKRndImgBtn) v.findViewById(R.id.evo_pkm1), (PKRndImgBtn) v.findViewById(R.id.evo_pkm2),
                        (PKRndImgBtn) v.findViewById(R.id.evo_pkm3)
                };
                Button[] evoBtns = new Button[]{
                        (Button) v.findViewById(R.id.evo_btn1), (Button) v.findViewById(R.id.evo_btn2),
                        (Button) v.findViewById(R.id.evo_btn3),
                };
                TextView[] evoArrows = new TextView[]{
                        (TextView) v.findViewById(R.id.evo_arrow1), (TextView) v.findViewById(R.id.evo_arrow2),
                };
                // Used to highlight the image whose stage number equals the shown entry's number.
                long shownNumber = (Long) dex.get(EncryptedStrings.getInstance().encText89);

                // Fills three fixed slots, and the arrow before slot i1 is evoArrows[i1 - 1]. With
                // two stages, slots 0 and 1 and the first arrow show, while slot 2 and the second
                // arrow are hidden. Stages past the third are not shown.
                for (int i1 = 0; i1 < 3; ++i1) {
                    String[] stage = (i1 < evos.size()) ? (String[]) evos.get(i1) : null;
                    final PKRndImgBtn iv = evoImgs[i1];
                    final TextView tv = evoBtns[i1];
                    if (stage != null) {
                        long stageNumber = Long.valueOf(stage[0]);
                        // Stage images use size 40 and no folder, unlike the main image.
                        iv.loadUrl(PokemonListAdapter.imageUrl((int) stageNumber, 40, null), null);
                        iv.setVisibility(View.VISIBLE);
                        tv.setVisibility(View.VISIBLE);
                        tv.setText(stage[1]);
                        // The caption carries the stage's entry key, stage[2].
                        iv.caption = stage[2];
                        if (stageNumber == shownNumber) {
                            iv.setSelected(true);
                        } else {
                            iv.setSelected(false);
                        }
                        if (i1 > 0) {
                            evoArrows[i1 - 1].setVisibility(View.VISIBLE);
                        }
                    } else {
                        iv.setVisibility(View.INVISIBLE);
                        tv.setVisibility(View.INVISIBLE);
                        if (i1 > 0) {
                            evoArrows[i1 - 1].setVisibility(View.INVISIBLE);
                        }
                    }
                }
                TextView[] evoL = new TextView[]{
                        (TextView) v.findViewById(R.id.evo_lv1), (TextView) v.findViewById(R.id.evo_lv2),
                };
                for (int i1 = 0; i1 < 2; i1++) {
                    // Missing levels read as 0, and only values above 1 are shown. A level of 1 or
                    // an absent level leaves the label hidden.
                    long lv = (i1 < evoLv.size()) ? (Long) evoLv.get(i1) : 0;
                    final TextView lvbl = evoL[i1];
                    if (lv > 1) {
                        lvbl.setText(String.format("LV.%d", lv));
                        lvbl.setVisibility(View.VISIBLE);
                    } else {
                        lvbl.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        // 種族値
        PTDictionary stats = (PTDictionary) dex.get(EncryptedStrings.getInstance().encText103);
        // The six base stats are unboxed in the order of the resource IDs below: HP, attack,
        // defense, special attack, special defense and speed. Index 0 is the one calculateStat
        // treats as HP.
        long[] statArr = new long[]{
                (Long) stats.get(EncryptedStrings.getInstance().encText110), (Long) stats.get(EncryptedStrings.getInstance().encText111),
                (Long) stats.get(EncryptedStrings.getInstance().encText112), (Long) stats.get(EncryptedStrings.getInstance().encText113),
                (Long) stats.get(EncryptedStrings.getInstance().encText114), (Long) stats.get(EncryptedStrings.getInstance().encText115),
        };
        setStatTexts(v, statArr, new int[]{
                R.id.st_hp, R.id.st_atk, R.id.st_def,
                R.id.st_spatk, R.id.st_spdef, R.id.st_spd
        });
        setStatBars(v, statArr, new int[]{
                R.id.stbar_hp, R.id.stbar_atk, R.id.stbar_def,
                R.id.stbar_spatk, R.id.stbar_spdef, R.id.stbar_spd
        });
        // The six values are summed as longs and boxed for toString.
        final Long totalValue = statArr[0] + statArr[1] + statArr[2] + statArr[3] + statArr[4] + statArr[5];
        ((TextView) v.findViewById(R.id.st_total)).setText(totalValue.toString());

        // Computes level-100 ranges. The minimum uses IV 0, EV 0 and nature 0.9, and the maximum
        // uses IV 31, EV 252 and nature 1.1. For base 100, a non-HP stat gives 184 to 328 and HP
        // gives 310 to 404.
        final float minNature = 0.9f;
        final float maxNature = 1.1f;
        final long minIV = 0, maxIV = 31;
        final long minEV = 0, maxEV = 252;
        final long lv = 100;
        final long[] minStats = new long[6];
        final long[] maxStats = new long[6];
        for (int i1 = 0; i1 < 6; i1++) {
            minStats[i1] = calculateStat(statArr[i1], i1 == 0, lv, minIV, minEV, minNature);
            maxStats[i1] = calculateStat(statArr[i1], i1 == 0, lv, maxIV, maxEV, maxNature);
        }
        setStatTexts(v, minStats, new int[]{
                R.id.mn_hp, R.id.mn_atk, R.id.mn_def,
                R.id.mn_spatk, R.id.mn_spdef, R.id.mn_spd
        });
        setStatTexts(v, maxStats, new int[]{
                R.id.mx_hp, R.id.mx_atk, R.id.mx_def,
                R.id.mx_spatk, R.id.mx_spdef, R.id.mx_spd
        });

        View btnsLayout = v.findViewById(R.id.locationLayout);
        PTDictionary locTable = model.getPokemonLocations();
        PTDictionary locDetails = model.getLocations();
        // The location row is removed when the location details table is null or dexKey has no
        // location list.
        if (locDetails == null) {
            btnsLayout.setVisibility(View.GONE);
        } else {
            final PTArray locs = (PTArray) locTable.get(dexKey);
            if (locs == null || locs.size() < 1) {
                btnsLayout.setVisibility(View.GONE);
            } else {
                // There are fourteen location buttons, filled in list order.
                final int[] locationBtnIds = new int[]{
                        R.id.loc1, R.id.loc2, R.id.loc3, R.id.loc4, R.id.loc5, R.id.loc6, R.id.loc7,
                        R.id.loc8, R.id.loc9, R.id.loc10, R.id.loc11, R.id.loc12, R.id.loc13, R.id.loc14,
                };
                int j = 0;
                for (String loc : (Collection<String>) locs) {
                    final String locName = (String) ((PTDictionary) locDetails.get(loc)).get(EncryptedStrings.getInstance().encText87);
                    final PKULneBtn btn = (PKULneBtn) v.findViewById(locationBtnIds[j++]);
                    // Each button's label is the location key, and its text is that location's
                    // encText87 value.
                    btn.label = loc;
                    btn.setText(locName);
                }
                while (j < locationBtnIds.length) ((PKULneBtn) v.findViewById(locationBtnIds[j++])).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Pushes each value into the PKStBar with the matching ID. The loop runs over statArr, so
     * resIds must be at least as long.
     */
    private void setStatBars(View v, long[] statArr, int[] resIds) {
        for (int i = 0; i < statArr.length; i++) {
            final PKStBar view = (PKStBar) v.findViewById(resIds[i]);
            view.setStatValue(statArr[i]);
        }
    }

    private View createMainView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_dex_main, container, false);

        // Any exception from either fill step is printed and the partly filled view is still
        // returned. If populateDetails throws, populateEggGroups does not run.
        try {
            populateDetails(v);
            populateEggGroups(v);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    private View createStrategiesView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_dex_strategies, container, false);
        ListView listView = (ListView) view.findViewById(R.id.listView);

        final PKDexAct act = (PKDexAct) getActivity();
        try {
            // Rows come from the activity's extraTab list and are drawn by StrategyAdapter.
            StrategyAdapter fa = new StrategyAdapter(act, R.layout.tw_lns_rw, act.extraTab, R.id.two_lines_row);
            listView.setAdapter(fa);

            // Any exception here is caught without action, so the list is left without an adapter
            // and shows no rows.
            listView.setOnItemClickListener(act.new StrategyClickListener(fa));
        } catch (Exception e) {
        }
        return view;
    }

    /**
     * Follows encText94 links with no step limit until a link is null or empty. Each earlier stage
     * is inserted at index 0. Showing C with links C -> B -> A turns evos from [C] into [B, C] and
     * then [A, B, C].
     */
    private void addPreEvolutions(PTDictionary dex, final PTArray evos, final PTArray evoLv) {
        String pre = (String) dex.get(EncryptedStrings.getInstance().encText94);
        while (pre != null && pre.length() > 0) {
            pre = pre.toLowerCase();
            PTDictionary earlier = (PTDictionary) model.getPokemonAvailable().get(pre);
            Object obj = earlier.get(EncryptedStrings.getInstance().encText89);
            // A stage without an encText89 number is not added, but its own link is still
            // followed.
            if (obj != null) {
                String number = obj.toString();
                String name = earlier.get(EncryptedStrings.getInstance().encText91).toString();
                Long lv = (Long) earlier.get(EncryptedStrings.getInstance().encText96);
                evos.add(0, new String[]{number, name, pre});
                // Each earlier stage's own encText96 level is inserted at the front, keeping evoLv
                // in the same earliest-first order as evos.
                if (lv != null) evoLv.add(0, lv);
            }
            pre = (String) earlier.get(EncryptedStrings.getInstance().encText94);
        }
    }

    private void addPostEvolutions(PTDictionary dex, final PTArray evos, final PTArray evoLv) {
        Object obj = dex.get(EncryptedStrings.getInstance().encText95);
        while (obj != null) {
            // The encText95 value may be a single name or a PTArray. Only the first element of an
            // array is followed, so a chain that splits shows one branch.
            if (obj instanceof PTArray) {
                obj = ((PTArray) obj).get(0);
                if (obj == null) return;
            }
            String next = (String) obj;
            next = next.toLowerCase();
            PTDictionary later = (PTDictionary) model.getPokemonAvailable().get(next);
            // A link to an absent entry ends the walk. Stages already appended stay in evos.
            if (later == null) {
                // something wrong in the data...
                return;
            }

            String number = later.get(EncryptedStrings.getInstance().encText89).toString();
            String name = later.get(EncryptedStrings.getInstance().encText91).toString();
            Long lv = (Long) later.get(EncryptedStrings.getInstance().encText96);

            // Later stages are appended, so evos ends with the last stage reached.
            evos.add(new String[]{number, name, next});
            if (lv != null) {
                evoLv.add(lv);
            }
            obj = later.get(EncryptedStrings.getInstance().encText95);
        }
    }

    // 図鑑説明とタマゴグループを表示
    private void populateEggGroups(View v) {

        // 図鑑データ取得
        final PTDictionary dex = (PTDictionary) model.getPokemonAvailable().get(dexAct.getKey());

        // 図鑑説明
        int id = ((Long) dex.get(EncryptedStrings.getInstance().encText89)).intValue();
        // Descriptions are an array indexed directly by the entry's encText89 number.
        PTArray descs = model.getPokemon();
        String presentation = (String) descs.get(id);
        TextView presText = (TextView) v.findViewById(R.id.desc);
        // Two full-width spaces are prepended to the description.
        presText.setText("　　" + presentation);


        // Two buttons show the first two egg groups. Further groups are not shown, and an unused
        // button is INVISIBLE.
        PTArray eggGp = (PTArray) dex.get(EncryptedStrings.getInstance().encText104);
        // タマゴグループ
        Button[] groupBtns = new Button[]{(Button) v.findViewById(R.id.egggp1), (Button) v.findViewById(R.id.egggp2)};
        int c = 0;
        for (Button btn : groupBtns) {
            if (c < eggGp.size()) {
                btn.setText((String) eggGp.get(c));
                btn.setVisibility(View.VISIBLE);
            } else {
                btn.setVisibility(View.INVISIBLE);
            }
            ++c;
        }
    }

    private void setStatTexts(View v, long[] statArr, int[] resIds) {
        for (int i = 0; i < statArr.length; i++) {
            TextView textView = (TextView) v.findViewById(resIds[i]);
            // "%d" writes each long in plain decimal, in the same order as the IDs.
            textView.setText(String.format("%d", statArr[i]));
        }
    }

    // 種族値・レベル・個体値・努力値・性格補正から実数値を計算
    private long calculateStat(long base, boolean hp, long lv, long iv, long ev, float nature) {
        // The -1 starting value is replaced in both branches.
        long result = -1;
        if (hp) {
            // HP ignores nature. For base 100, IV 31, EV 252 and level 100: 2*100 + 31 + 63 + 100
            // = 394, times 100 and divided by 100 gives 394, plus 10 gives 404. ev / 4 is long
            // division, so 252 gives 63.
            result = (long) Math.floor((Math.floor((2 * base + iv + Math.floor(ev / 4) + 100) * lv / 100) + 10));
        } else {
            // For base 100, IV 31, EV 252 and level 100: 2*100 + 31 + 63 = 294, times 100 and
            // divided by 100 gives 294, plus 5 gives 299. Nature 1.1 then gives floor(328.9) =
            // 328.
            result = (long) Math.floor(Math.floor((2 * base + iv + Math.floor(ev / 4)) * lv / 100) + 5);
            // A nature of 0f skips the scaling and leaves the value unchanged, as 1.0 would.
            if (nature != 0f)
                result = (long) Math.floor(result * nature);
        }
        return result;
    }

    /**
     * Rows for the strategies tab. Each row shows an entry's encText87 value and its "short" text.
     */
    private class StrategyAdapter extends DexRowAdapter {
        public StrategyAdapter(Context context, int resource, ArrayList objects, int textViewResourceId) {
            super(context, resource, objects, textViewResourceId);
        }

        @Override
        protected void bindRowView(View v, int position) {
            TextView text = (TextView) v.findViewById(R.id.text);
            PTDictionary dict = (PTDictionary) items.get(position);
            text.setText((String) dict.get(EncryptedStrings.getInstance().encText87));
            TextView detail = (TextView) v.findViewById(R.id.detail);
            detail.setText((String) dict.get("short"));
        }
    }
}
