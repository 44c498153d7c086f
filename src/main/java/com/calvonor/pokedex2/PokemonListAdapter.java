/*
 * Builds compact row dictionaries from full entries and binds them into list item views.
 * buildEntry copies the fields a row needs and turns the abilities dictionary into an array.
 * bindRowView casts each list item back to such a dictionary, and bindEntry fills the name, a
 * picture loaded from imageUrl, up to two type buttons and the ability line.
 */
package com.calvonor.pokedex2;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calvonor.pokedex2.UI.PKTypBtn;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class PokemonListAdapter extends DexRowAdapter
{
    // constructor
    public PokemonListAdapter(Context cxt, int layout, ArrayList items, int tvResourceId)
    {
        super(cxt, layout, items, tvResourceId);
    }

    // search name, number, types, name and abilities of one entry
    public static PKJSONSerializer.PTDictionary buildEntry(PKJSONSerializer.PTDictionary mon, String searchName)
    {
        PKJSONSerializer.PTDictionary entry = new PKJSONSerializer.PTDictionary(5);

        entry.put(EncryptedStrings.getInstance().keySearchName, searchName);
        entry.put(EncryptedStrings.getInstance().encText89, mon.get(EncryptedStrings.getInstance().encText89));
        entry.put(EncryptedStrings.getInstance().encText90, mon.get(EncryptedStrings.getInstance().encText90));
        // The name that bindEntry reads from encText87 is taken from the source's encText91 key.
        entry.put(EncryptedStrings.getInstance().encText87, mon.get(EncryptedStrings.getInstance().encText91));

        // The source entry must have an abilities dictionary here, or this line or the loop below
        // throws.
        PKJSONSerializer.PTDictionary abilities = (PKJSONSerializer.PTDictionary) mon.get(EncryptedStrings.getInstance().encText92);
        // abilities as an array, leaving out the hidden "H" entry
        PKJSONSerializer.PTArray abilityNames = new PKJSONSerializer.PTArray(abilities.size());
        // Keys other than "H" are kept, in the order keySet yields them, so an entry whose only
        // ability is "H" gives an empty array and an empty detail line.
        for (String key : abilities.keySet())
            if (!key.equals("H"))
                abilityNames.add(abilities.get(key));

        entry.put(EncryptedStrings.getInstance().encText92, abilityNames);

        return entry;
    }

    public static String imageUrl(int idNo, int size, String key)
    {
        int dp = (int)(size * PKApp.density);
        // The size is scaled by density and capped at 480: size 40 at density 2.0 gives 80, and
        // size 200 at density 3.0 gives 600, which is snapped to 480.
        int snapped = dp <= 480 ? dp : 480;
        if (key != null)
            key = key.toLowerCase();
        String url;
        // Null, empty and one-letter keys all take the plain form. %03d pads the number, so idNo
        // 25 at size 80 ends in "80/025.png", or in "80/025-ab.png" with key "Ab".
        if (key != null && key.length() > 1)
        {
            url = String.format("https://%s/new-pokemon/%d/%03d-%s.png",
                    EncryptedStrings.getInstance().siteHost, snapped, idNo, key);
        }
        else
        {
            url = String.format("https://%s/new-pokemon/%d/%03d.png",
                    EncryptedStrings.getInstance().siteHost, snapped, idNo);
        }
        return url;
    }
    public static String spriteUrl(String key, int size)
    {
        // Unlike imageUrl, the scaled size is not capped at 480, and spriteUrlFormat must take the
        // host, an integer and the key in that order.
        int dp = (int)(size * PKApp.density);
        return String.format(EncryptedStrings.getInstance().spriteUrlFormat,
                EncryptedStrings.getInstance().siteHost, dp, key);
    }

    @Override
    protected void bindRowView(View view, int pos)
    {
        // Every list item must be a dictionary shaped like buildEntry's output, or this cast
        // fails.
        bindEntry(view, (PKJSONSerializer.PTDictionary) items.get(pos));
    }

    protected void bindEntry(View view, PKJSONSerializer.PTDictionary entry)
    {
        TextView name = (TextView) view.findViewById(R.id.text);
        String nameText = (String) entry.get(EncryptedStrings.getInstance().encText87);
        name.setText(nameText);

        // picture
        int number = Integer.valueOf(entry.get(EncryptedStrings.getInstance().encText89).toString());
        GifImageView pic = (GifImageView) view.findViewById(R.id.imgVw);
        // The number parsed above must be numeric, or Integer.valueOf throws. The picture asks for
        // size 40, which imageUrl scales by density.
        String imgUrl = imageUrl(number, 40, null);
        pic.loadUrl(imgUrl, null);

        PKTypBtn[] typeBtns = new PKTypBtn[] { (PKTypBtn)view.findViewById(R.id.type1),
                (PKTypBtn)view.findViewById(R.id.type2) };
        PKJSONSerializer.PTArray types = (PKJSONSerializer.PTArray) entry.get(EncryptedStrings.getInstance().encText90);
        for (int n = 0; n < typeBtns.length; n++)
        {
            PKTypBtn btn = typeBtns[n];
            if (n < types.size())
            {
                btn.setType(PKTypBtn.colorOf((String) types.get(n)));
                // This is set after setType, which hides the button with GONE when colorOf returns
                // 0 for an unknown name.
                btn.setVisibility(View.VISIBLE);
            }
            else
            {
                // INVISIBLE rather than GONE keeps the second slot's space when an entry has only
                // one type.
                btn.setVisibility(View.INVISIBLE);
            }
        }
        TextView detail = (TextView) view.findViewById(R.id.detail);
        String details = ((PKJSONSerializer.PTArray)entry.get(EncryptedStrings.getInstance().encText92)).join(", ");
        detail.setText(details);
    }
}
