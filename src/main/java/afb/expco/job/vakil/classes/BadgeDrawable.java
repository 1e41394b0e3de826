/*
 * Drawable that paints a filled circle with centred text in the top right of its bounds. setCount
 * stores the text and decides once whether anything is drawn. draw reads that flag and the current
 * bounds on each call, so the badge scales with whatever size its host gives it.
 */
package afb.expco.job.vakil.classes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * The unread-messages count, drawn in a red circle at the top right of the menu icon. Nothing is
 * drawn for "0" or an empty count.
 */
public class BadgeDrawable extends Drawable {

    private final Paint badgePaint;
    private final Paint textPaint;
    private final Rect textRect = new Rect();
    private String count = "";
    /**
     * Set only by setCount, so draw need not test the text again.
     */
    private boolean willDraw = false;

    public BadgeDrawable(Context context) {
        badgePaint = new Paint();
        badgePaint.setColor(Color.RED);
        badgePaint.setAntiAlias(true);
        badgePaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // 10 scaled pixels, so the text follows the user's font size setting.
        textPaint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!willDraw)
            return;
        Rect bounds = getBounds();
        // The radius is a quarter of the larger side. For example, 48x48 bounds give radius 12
        // centred at (right-12, top+12), so the circle touches the top and right edges.
        float radius = Math.max(bounds.width(), bounds.height()) / 4f;
        float centerX = bounds.right - radius;
        float centerY = bounds.top + radius;
        canvas.drawCircle(centerX, centerY, radius, badgePaint);
        textPaint.getTextBounds(count, 0, count.length(), textRect);
        // drawText positions the baseline. Adding half the measured text height moves the text
        // down so it sits roughly centred on the circle.
        canvas.drawText(count, centerX, centerY + textRect.height() / 2f, textPaint);
    }

    public void setCount(String count) {
        // A null count is stored as empty, so getTextBounds and drawText never receive null.
        this.count = count == null ? "" : count;
        willDraw = !this.count.isEmpty() && !this.count.equals("0");
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        badgePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the circle's paint takes the filter; the text keeps its colour.
        badgePaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
