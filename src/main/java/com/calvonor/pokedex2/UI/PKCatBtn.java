/*
 * Shows a move category as a glyph on a category color. categoryOf turns a category name into the
 * code that setCategory takes.
 */
package com.calvonor.pokedex2.UI;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

import com.calvonor.pokedex2.R;
import com.calvonor.pokedex2.EncryptedStrings;

// category: 0 physical, 1 status, anything else special
public class PKCatBtn extends Button
{

    private int category = 0;

    public PKCatBtn(Context cxt)
    {
        super(cxt);
        init();
    }

    public PKCatBtn(Context ctx, AttributeSet a)
    {
        super(ctx, a);
        init();
    }

    public PKCatBtn(Context ctx, AttributeSet attrs, int defStyle)
    {
        super(ctx, attrs, defStyle);
        init();
    }

    public static int categoryOf(String catName)
    {
        // The name is lowercased first, so matches need lowercase comparison strings, and a null
        // name throws here. Any other name returns 3, which setCategory draws as special.
        catName = catName.toLowerCase();
        if (catName.equals(EncryptedStrings.getInstance().Physical))
            return 0;
        else if (catName.equals(EncryptedStrings.getInstance().Status))
            return 1;
        return 3;
    }

    private void init()
    {
        setTextColor(Color.WHITE);
        // The negative top padding and positive bottom padding shift the glyph upward by 4 pixels.
        setPadding(0,-4,0,4);
    }

    public int getCategory()
    {
        return category;
    }

    public void setCategory(int cat)
    {
        category = cat;
        if (cat == 0) {
            setText("\u2738");
            setBackgroundColor(getResources().getColor(R.color.pk_phy));
        } else if (cat == 1) {
            setText("\u25d1");
            setBackgroundColor(getResources().getColor(R.color.pk_stat));
        } else { // special
            setText("\u25ce");
            setBackgroundColor(getResources().getColor(R.color.pk_spec));
        }
        invalidate();
    }
}
