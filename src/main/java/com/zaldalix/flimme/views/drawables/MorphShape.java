/*
 * Draws a ring split into two colored arcs around a filled rounded rectangle. Rotation, sweep
 * angle, size, radius and fill color are set from outside. The ring colors are read from the given
 * FlimButton's fields on every draw. setSize must come before setRectF, since the fill rectangle
 * is computed from size only when the bounds are set.
 */
package com.zaldalix.flimme.views.drawables;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.zaldalix.flimme.views.widgets.buttons.FlimButton;

public class MorphShape extends Drawable {

    /**
     * Ring bounds, copied in by setRectF.
     */
    private RectF rectF_circle;
    private RectF rectF_fill;
    private Paint paint;
    private float cornerRadius;
    private float rotation;
    /**
     * Degrees covered by the segment arc; the other color covers the rest of the circle.
     */
    private float sweepAngle;
    private int color;
    /**
     * Edge length of the square fill, read only in setRectF.
     */
    private float size;

    private FlimButton flimButton;

    private final float strokeWidth;

    public MorphShape(float strokeWidth, FlimButton flimButton) {
        this.strokeWidth = strokeWidth;
        this.flimButton = flimButton;
        rectF_circle = new RectF();
        rectF_fill = new RectF();
        paint = new Paint();
        paint.setDither(true);
        paint.setFlags(paint.getFlags() | Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        // First part of circle
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(flimButton.color_flimme);
        // The main arc starts where the segment ends and covers 360 - sweepAngle degrees. For
        // example, rotation 90 and sweep 60 give a segment from 90 to 150 and a main arc from 150
        // to 450.
        canvas.drawArc(rectF_circle, rotation + sweepAngle, 360 - sweepAngle,
                false, paint);

        // Segment
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(flimButton.color_segment);
        canvas.drawArc(rectF_circle, rotation, sweepAngle, false, paint);

        // Last draw the rounded rectangle
        paint.setStyle(Paint.Style.FILL);
        // The paint is shared by all three draws, so style and color are reset each time; FILL
        // ignores the leftover stroke width.
        paint.setColor(color);
        canvas.drawRoundRect(rectF_fill, cornerRadius, cornerRadius, paint);
    }

    public void setSweepAngle(float sweepAngle) {
        this.sweepAngle = sweepAngle;
    }

    public float getSweepAngle() {
        return sweepAngle;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getRotation() {
        return rotation;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public void setRectF(RectF rectF) {
        rectF_circle.set(rectF);
        // The fill is a square of side size centered on the bounds, inset by 1.5 stroke widths per
        // edge: size 100 with stroke 4 gives side 88.
        float p = strokeWidth * 1.5f;
        rectF_fill.set(rectF.centerX() - size / 2 + p,
                rectF.centerY() - size / 2 + p, rectF.centerX() + size / 2 - p,
                rectF.centerY() + size / 2 - p);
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
        // Translucent because everything outside the ring and the rounded corners stays
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public float getCornerRadius() {
        return this.cornerRadius;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
