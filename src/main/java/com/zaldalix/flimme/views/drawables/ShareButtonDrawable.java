/*
 * Draws a circular outline with a filled circle inset inside it, both in the color passed to the
 * constructor. The outline is always opaque. The fill's opacity comes from fillAlpha, which an
 * owner can change between draws to fade only the fill.
 */
package com.zaldalix.flimme.views.drawables;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.zaldalix.flimme.views.widgets.buttons.FlimButton;

public class ShareButtonDrawable extends Drawable {

    private float fillAlpha;
    Paint paint;
    RectF rectF_circle;
    RectF rectF_fill;
    private FlimButton flimButton;
    private final float strokeWidth;
    private RectF rectF;
    public ShareButtonDrawable(float strokeWidth, int color) {
        this.strokeWidth = strokeWidth;
        paint = new Paint();
        paint.setColor(color);
        paint.setDither(true);
        paint.setFlags(paint.getFlags() | Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        rectF_circle = new RectF();
        rectF_fill = new RectF();
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // Reset to full because the fill step below leaves the shared paint at fillAlpha from the
        // previous frame.
        paint.setAlpha(255);
        canvas.drawOval(rectF_circle, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(strokeWidth);
        // fillAlpha is truncated to an int for Paint's 0 to 255 range, so 127.9 becomes 127.
        paint.setAlpha((int) fillAlpha);
        canvas.drawOval(rectF_fill, paint);
    }

    public float getFillAlpha() {
        return fillAlpha;
    }

    public void setFillAlpha(float fillAlpha) {
        this.fillAlpha = fillAlpha;
    }

    @Override
    public void setAlpha(int i) {
        paint.setAlpha(i);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void setRectF(RectF rectF) {
        rectF_circle.set(rectF);
        float p = strokeWidth * 1.5f;
        // Uses the width for both axes, so the fill stays a circle even when the bounds are not
        // square. Bounds 80 wide with stroke 2 give a fill 74 across, centered on the bounds.
        rectF_fill.set(rectF.centerX() - rectF.width() / 2 + p, rectF.centerY() - rectF.width() / 2 + p,
                rectF.centerX() + rectF.width() / 2 - p, rectF.centerY() + rectF.width() / 2 - p);
    }
}
