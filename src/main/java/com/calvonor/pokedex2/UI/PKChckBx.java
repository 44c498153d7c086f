/*
 * Adds only a public label string to the standard checkbox, and every constructor forwards
 * unchanged to CheckBox.
 */
package com.calvonor.pokedex2.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class PKChckBx extends CheckBox
{
    public String label;

    public PKChckBx(Context cxt)
    {
        super(cxt);
    }

    public PKChckBx(Context ctx, AttributeSet a)
    {
        super(ctx, a);
    }

    public PKChckBx(Context ctx, AttributeSet attrs, int defStyle)
    {
        super(ctx, attrs, defStyle);
    }

}
