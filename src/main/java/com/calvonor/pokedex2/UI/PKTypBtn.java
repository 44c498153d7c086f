/*
 * Draws a type label as a rounded colored badge, using the type's color as its identifier. colorOf
 * maps a type name to one of eighteen fixed colors. setType takes that color and picks the label
 * text and, for three types, a lower stripe color; onDraw paints the badge and stripe before the
 * button draws its text. typeIndexOf and colorAt convert between a color and its position in
 * typeColors, with 0 standing for no type.
 */
package com.calvonor.pokedex2.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

import com.calvonor.pokedex2.EncryptedStrings;

// a button with fixed colors and names
// some types get a lower stripe in a second color
public class PKTypBtn extends Button {

    /**
     * Color.rgb gives full alpha, so none of these colors can equal 0, which leaves 0 free to mean
     * no type in every lookup. All eighteen values differ, and typeIndexOf and setType rely on
     * this to tell types apart by color alone.
     */
    public final static int colorNormal = Color.rgb(164, 172, 175);
    public final static int colorFire = Color.rgb(253, 125, 36);
    public final static int colorWater = Color.rgb(69, 146, 196);
    public final static int colorGrass = Color.rgb(155, 204, 80);
    public final static int colorElectric = Color.rgb(238, 213, 53);
    public final static int colorIce = Color.rgb(81, 196, 231);
    public final static int colorFighting = Color.rgb(213, 103, 35);
    public final static int colorPoison = Color.rgb(185, 127, 201);
    public final static int colorGround = Color.rgb(247, 222, 63);
    public final static int colorFlying = Color.rgb(61, 199, 239);
    public final static int colorPsychic = Color.rgb(243, 102, 185);
    public final static int colorBug = Color.rgb(114, 159, 63);
    public final static int colorRock = Color.rgb(163, 140, 33);
    public final static int colorGhost = Color.rgb(123, 98, 163);
    public final static int colorDragon = Color.rgb(83, 164, 207);
    public final static int colorDark = Color.rgb(112, 112, 112);
    public final static int colorSteel = Color.rgb(158, 183, 184);
    public final static int colorFairy = Color.rgb(253, 185, 233);

    /**
     * Index 0 is the empty slot, and indices 1 to 18 follow the order that typeIndexOf returns, so
     * colorAt(typeIndexOf(c)) gives back c for each of the eighteen colors.
     */
    static int[] typeColors = new int[]{
            0, colorNormal, colorFire, colorWater, colorGrass,
            colorElectric, colorIce, colorFighting, colorPoison, colorGround, colorFlying,
            colorPsychic, colorBug, colorRock, colorGhost, colorDragon, colorDark, colorSteel,
            colorFairy
    };

    /**
     * Holds the color passed to setType, not an index, so getType returns a color; pass it through
     * typeIndexOf to get a position.
     */
    private int type = 0;
    private int fillColor = 0;
    private int stripeColor = 0;

    private int textColor = Color.WHITE;
    private String typeName = "None";

    private final Paint paint = new Paint();


    public PKTypBtn(Context cxt)
    {
        super(cxt);
        init();
    }

    public PKTypBtn(Context ctx, AttributeSet a)
    {
        super(ctx, a);
        init();
    }

    public PKTypBtn(Context ctx, AttributeSet attrs, int defStyle)
    {
        super(ctx, attrs, defStyle);
        init();
    }

    public static int colorAt(int typeIdx)
    {
        // Out-of-range indices, including negative ones, return 0 instead of throwing: colorAt(2)
        // is colorFire and colorAt(19) is 0.
        if (typeIdx >= 0 && typeIdx < typeColors.length)
            return typeColors[typeIdx];
        else
            return 0;
    }

    public static int colorOf(String name)
    {
        // The name is lowercased before comparing, so the EncryptedStrings type names must be
        // lowercase to match. An unknown name returns 0, and a null name throws here.
        name = name.toLowerCase();
        if (name.equals(EncryptedStrings.getInstance().Type_Normal))
            return colorNormal;
        else if (name.equals(EncryptedStrings.getInstance().Type_Fire))
            return colorFire;
        else if (name.equals(EncryptedStrings.getInstance().Type_Water))
            return colorWater;
        else if (name.equals(EncryptedStrings.getInstance().Type_Grass))
            return colorGrass;
        else if (name.equals(EncryptedStrings.getInstance().Type_Electric))
            return colorElectric;
        else if (name.equals(EncryptedStrings.getInstance().Type_Ice))
            return colorIce;
        else if (name.equals(EncryptedStrings.getInstance().Type_Fighting))
            return colorFighting;
        else if (name.equals(EncryptedStrings.getInstance().Type_Poison))
            return colorPoison;
        else if (name.equals(EncryptedStrings.getInstance().Type_Ground))
            return colorGround;
        else if (name.equals(EncryptedStrings.getInstance().Type_Flying))
            return colorFlying;
        else if (name.equals(EncryptedStrings.getInstance().Type_Psychic))
            return colorPsychic;
        else if (name.equals(EncryptedStrings.getInstance().Type_Bug))
            return colorBug;
        else if (name.equals(EncryptedStrings.getInstance().Type_Rock))
            return colorRock;
        else if (name.equals(EncryptedStrings.getInstance().Type_Ghost))
            return colorGhost;
        else if (name.equals(EncryptedStrings.getInstance().Type_Dragon))
            return colorDragon;
        else if (name.equals(EncryptedStrings.getInstance().Type_Dark))
            return colorDark;
        else if (name.equals(EncryptedStrings.getInstance().Type_Steel))
            return colorSteel;
        else if (name.equals(EncryptedStrings.getInstance().Type_Fairy))
            return colorFairy;
        else return 0;
    }

    private void init() {
        // The background is transparent and the padding is zero because onDraw paints the badge
        // across the whole view.
        setBackgroundColor(0);
        setPadding(0, 0, 0, 0);

        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    public static int typeIndexOf(int color)
    {
        int idx = 0;
        // Any color that matches none of the eighteen, including 0, keeps index 0.
        if (color != 0) {
            if (color == colorNormal)
                idx = 1;
            else if (color == colorFire)
                idx = 2;
            else if (color == colorWater)
                idx = 3;
            else if (color == colorGrass)
                idx = 4;
            else if (color == colorElectric)
                idx = 5;
            else if (color == colorIce)
                idx = 6;
            else if (color == colorFighting)
                idx = 7;
            else if (color == colorPoison)
                idx = 8;
            else if (color == colorGround)
                idx = 9;
            else if (color == colorFlying)
                idx = 10;
            else if (color == colorPsychic)
                idx = 11;
            else if (color == colorBug)
                idx = 12;
            else if (color == colorRock)
                idx = 13;
            else if (color == colorGhost)
                idx = 14;
            else if (color == colorDragon)
                idx = 15;
            else if (color == colorDark)
                idx = 16;
            else if (color == colorSteel)
                idx = 17;
            else if (color == colorFairy)
                idx = 18;
        }
        return idx;
    }

    public int getType()
    {
        return type;
    }

    protected void onDraw(Canvas canvas)
    {
        // 25% rect rounded
        paint.setColor(fillColor);
        // The corner radius is a quarter of the height, so a 40-pixel-high badge gets radius 10.
        int cr = getHeight() / 4;
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), cr, cr, paint);

        // draw the lower stripe in the second color
        if (stripeColor != 0)
        {
            // rounded lower half, then a plain rect to square off its top corners
            paint.setColor(stripeColor);
            // This rounded rectangle covers the lower half but also rounds its top corners. The
            // plain rectangle below it covers from the middle down to cr above the bottom, which
            // squares those top corners while the bottom ones stay rounded. With height 40 and
            // radius 10, the rounded part spans 20 to 40 and the square part spans 20 to 30.
            canvas.drawRoundRect(new RectF(0, getHeight()/2, getWidth(), getHeight()),
                    cr, cr, paint);

            // second half, filled rect
            canvas.drawRect(0,getHeight()/2,getWidth(),getHeight() - cr,paint);
        }

        // Called last so the label text is drawn over the badge.
        super.onDraw(canvas);
    }

    // black text on types with a stripe, white otherwise
    public void setType(int typ)
    {
        type = typ;
        // A type of 0 hides the button entirely with GONE.
        setVisibility(type == 0 ? GONE : VISIBLE);
        fillColor = typ;
        stripeColor = 0; // lower stripe color, 0 for none

        // A color that matches none of these branches leaves typeName at its previous value,
        // "None" on a fresh button. The fill becomes that color, with no stripe.
        if (typ == PKTypBtn.colorNormal) {
            typeName = "Normal";
        } else if (typ == PKTypBtn.colorFire) {
            typeName = "Fire";
        } else if (typ == PKTypBtn.colorWater) {
            typeName = "Water";
        } else if (typ == PKTypBtn.colorGrass) {
            typeName = "Grass";
        } else if (typ == PKTypBtn.colorElectric) {
            typeName = "Electric";
        } else if (typ == PKTypBtn.colorIce) {
            typeName = "Ice";
        } else if (typ == PKTypBtn.colorFighting) {
            typeName = "Fighting";
        } else if (typ == PKTypBtn.colorPoison) {
            typeName = "Poison";
        } else if (typ == PKTypBtn.colorGround) {
            typeName = "Ground";
            // Ground, Flying and Dragon are the only types given a stripe color.
            stripeColor = Color.rgb(0xab, 0x98, 0x42);
        } else if (typ == PKTypBtn.colorFlying) {
            typeName = "Flying";
            stripeColor = Color.rgb(0xbd, 0xb9, 0xb8);
        } else if (typ == PKTypBtn.colorPsychic) {
            typeName = "Psychic";
        } else if (typ == PKTypBtn.colorBug) {
            typeName = "Bug";
        } else if (typ == PKTypBtn.colorRock) {
            typeName = "Rock";
        } else if (typ == PKTypBtn.colorGhost) {
            typeName = "Ghost";
        } else if (typ == PKTypBtn.colorDragon) {
            typeName = "Dragon";
            stripeColor = Color.rgb(0xf1, 0x62, 0x57);
        } else if (typ == PKTypBtn.colorDark) {
            typeName = "Dark";
        } else if (typ == PKTypBtn.colorSteel) {
            typeName = "Steel";
        } else if (typ == PKTypBtn.colorFairy) {
            typeName = "Fairy";
        }
        if (stripeColor != 0)
            textColor = Color.BLACK;
        else
            textColor = Color.WHITE;
        setTextColor(textColor);
        setText(typeName);
    }
}
