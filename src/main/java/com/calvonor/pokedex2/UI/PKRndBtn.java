/*
 * Draws a rounded outline in the pk_b color under the button's normal content. The stroke width is
 * read from lineWidth on every draw.
 */
package com.calvonor.pokedex2.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

import com.calvonor.pokedex2.R;

public class PKRndBtn extends Button
{

    private final Paint paint = new Paint();

    private float lineWidth = 1.8f;

    public PKRndBtn(Context cxt)
    {
        super(cxt);
        init();
    }

    public PKRndBtn(Context ctx, AttributeSet a)
    {
        super(ctx, a);
        init();
    }

    public PKRndBtn(Context ctx, AttributeSet attrs, int defStyle)
    {
        super(ctx, attrs, defStyle);
        init();
    }

    private void init()
    {
        paint.setColor(getResources().getColor(R.color.pk_b));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    public float getLineWidth()
    {
        return lineWidth;
    }

    protected void onDraw(Canvas canvas)
    {
        paint.setStrokeWidth(lineWidth);

        // border
        RectF r = new RectF(lineWidth / 2f, lineWidth / 2f,
                getWidth() - lineWidth, getHeight() - lineWidth);
        // The left and top edges are inset by half the stroke so it is not clipped, and the right
        // and bottom edges by the full width. With 1.8 on a 100 by 40 view the box runs from 0.9,
        // 0.9 to 98.2, 38.2, with 10-pixel corner radii.
        canvas.drawRoundRect(r, 10, 10, paint);

        // zero-length line at the top-left corner
        canvas.drawLine(lineWidth/2f, lineWidth/2f, lineWidth/2f, lineWidth/2f, paint);

        // Called after the outline so the button text draws on top of it.
        super.onDraw(canvas);
    }

    public void setLineWidth(float w)
    {
        // No redraw is requested, so a new width shows only at the next draw.
        lineWidth = w;
    }
}
