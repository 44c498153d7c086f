/*
 * Draws a black line under the button's text on a transparent background. The line is centered and
 * as wide as the text, measured with the button's own text paint.
 */
package com.calvonor.pokedex2.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.Button;

//underlined text
public class PKULneBtn extends Button {
    public String label;
    private final Paint paint = new Paint();
    private final Rect textBounds = new Rect();

    private float strokeWidth = 1.5f;

    public PKULneBtn(Context cxt) {
        super(cxt);
        init();
    }

    public PKULneBtn(Context ctx, AttributeSet a) {
        super(ctx, a);
        init();
    }

    public PKULneBtn(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        init();
    }

    private void init() {
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        setBackgroundColor(0);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setStrokeWidth(strokeWidth);

        String text = super.getText().toString();
        int h = getHeight();
        int w = getWidth();

        Paint p = super.getPaint();
        p.getTextBounds(text, 0, text.length(), textBounds);

        // The line keeps equal margins on both sides: a 100-pixel view with text 40 pixels wide
        // gives x = 30 and a line from 30 to 70. It is drawn strokeWidth above the bottom edge, so
        // a height of 40 puts it at 38.
        int x = (w - textBounds.width()) / 2;
        int y = (int)(h - strokeWidth);
        canvas.drawLine(x,y, getWidth() - x, y, paint);
    }
}
