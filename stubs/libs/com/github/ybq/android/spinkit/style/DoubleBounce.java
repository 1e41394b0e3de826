// Stand-in for the SpinKit loading indicator (com.github.ybq.android.spinkit.style.DoubleBounce),
// which no registry serves. A still drawable: two circles of its colour, a large faint one behind
// a smaller solid one.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class DoubleBounce extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.WHITE;
    private int alpha = 255;

    public void setColor(int color) {
        this.color = color;
        invalidateSelf();
    }

    /**
     * Draws one still frame, unlike SpinKit, whose DoubleBounce animates its two circles growing
     * and shrinking.
     */
    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float radius = Math.min(b.width(), b.height()) / 2f;
        paint.setColor(color);
        paint.setAlpha(Color.alpha(color) * alpha / 255 / 2);
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), radius, paint);
        paint.setAlpha(Color.alpha(color) * alpha / 255);
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), radius / 2, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
