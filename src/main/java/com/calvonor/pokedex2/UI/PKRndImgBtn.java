/*
 * An image button, able to show GIFs through its base class, that draws a rounded pk_b outline
 * over its image only while its own selected flag is set. setSelected stores that flag and
 * requests a redraw, and onDraw reads the flag after the image has been drawn.
 */
package com.calvonor.pokedex2.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.calvonor.pokedex2.R;

import pl.droidsonroids.gif.GifImageButton;

public class PKRndImgBtn extends GifImageButton
{

    public String caption = null;
    private final Paint paint = new Paint();
    private float lineWidth = 1.8f;
    /**
     * Kept apart from the view's built-in selected state, since isSelected and setSelected both
     * use only this field.
     */
    private boolean selected = false;


    public PKRndImgBtn(Context cxt)
    {
        super(cxt);
        init();
    }

    public PKRndImgBtn(Context ctx, AttributeSet a)
    {
        super(ctx, a);
        init();
    }

    public PKRndImgBtn(Context ctx, AttributeSet attrs, int defStyle)
    {
        super(ctx, attrs, defStyle);
        init();
    }

    private void init()
    {
        paint.setColor(getResources().getColor(R.color.pk_b));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        // The background is transparent so only the image and the optional outline show.
        setBackgroundColor(0);
    }

    public float getLineWidth()
    {
        return lineWidth;
    }

    @Override
    public boolean isSelected()
    {
        return selected;
    }

    protected void onDraw(Canvas canvas)
    {
        // The image is drawn first so the outline lands on top of it.
        super.onDraw(canvas);

        // rounded border only while selected
        if (selected) {
            paint.setStrokeWidth(lineWidth);

            // border
            RectF r = new RectF(lineWidth / 2f, lineWidth / 2f,
                    getWidth() - lineWidth, getHeight() - lineWidth);
            canvas.drawRoundRect(r, 10, 10, paint);
        }
    }

    public void setLineWidth(float w)
    {
        // No redraw is requested here, so the new width shows at the next draw.
        lineWidth = w;
    }

    @Override
    public void setSelected(boolean sel)
    {
        selected = sel;
        invalidate();
    }
}
