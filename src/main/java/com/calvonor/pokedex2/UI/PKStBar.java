package com.calvonor.pokedex2.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class PKStBar extends View
{

    // no colors, custom drawn gradient
    private long statValue = 100; // bar is full at 185
    private final Paint paint = new Paint();

    public PKStBar(Context cxt)
    {
        super(cxt);
    }

    public PKStBar(Context ctx, AttributeSet a)
    {
        super(ctx, a);
    }

    public PKStBar(Context ctx, AttributeSet attrs, int defStyle)
    {
        super(ctx, attrs, defStyle);
    }

    // yellow-to-red gradient; above 185 the red end moves closer
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // width scales with the value up to 185
        int w = getWidth();
        int overflow = 185; // values at or above this fill the full width
        float gradMid = 1.0f;
        if (statValue > overflow) {
            gradMid = 1.0f - ((statValue - overflow) / (float) overflow);
            // Clamped so the gradient stop never goes below 0.
            if (gradMid < 0) gradMid = 0;
        } else if (statValue < overflow) {
            w = (int)(w * statValue / overflow);
        }

        // reuse the paint for gradient, draw partial width depending on value
        paint.reset();
        paint.setAntiAlias(true);
        // The gradient spans the full view width, not the bar width, so a short bar shows mostly
        // the yellow end.
        paint.setShader(new LinearGradient(0.5f,0.5f, getWidth(),0,
                new int[] { 0xFFFFFF00, 0xFFFF0000}, new float[] {0,gradMid},
                Shader.TileMode.MIRROR));
        int h = getHeight();
        canvas.drawRoundRect(new RectF(0,0,w,h), 6,6, paint);
    }

    /**
     * Does not invalidate; the new value shows at the next draw.
     */
    public void setStatValue(long val)
    {
        statValue = val;
    }

}
