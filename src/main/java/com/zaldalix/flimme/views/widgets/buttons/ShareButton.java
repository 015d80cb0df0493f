/*
 * Draws a button whose ShareButtonDrawable fill fades in and out through ObjectAnimators on the
 * drawable's fillAlpha property. onSizeChanged computes a centered square inset by 5dp and hands
 * it to the drawable through update. onDraw rotates the canvas by canvasRotation around the view's
 * top-left corner before the text is drawn; the background is drawn before onDraw and is not
 * rotated. onShare pulses the fill on and off and uses ButtonAnimationTimer to keep refreshing the
 * drawable's bounds while the pulse runs, whereas onFlimOpen and onFlimClose only fade the fill.
 */
package com.zaldalix.flimme.views.widgets.buttons;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import com.zaldalix.flimme.R;
import com.zaldalix.flimme.utils.animation.IAnimatable;
import com.zaldalix.flimme.views.drawables.ShareButtonDrawable;

public class ShareButton extends Button implements IAnimatable {

    /**
     * Degrees, applied in onDraw around the canvas origin.
     */
    private int canvasRotation;

    //Drawables
    private ShareButtonDrawable drawable;

    //Dimensions
    protected float centerX;
    protected float centerY;
    protected int size;
    protected RectF rectF = new RectF();

    public ShareButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareButton(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

        // 2.5dp in pixels, passed to the drawable with the flimme color once at construction.
        float absoluteStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.5f, getResources().getDisplayMetrics());

        drawable = new ShareButtonDrawable(absoluteStrokeWidth, getResources().getColor(R.color.flimme));

        setBackground(drawable);
    }

    @Override
    public void update(long dt) {
        drawable.setRectF(rectF);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore keep the rotation from affecting anything drawn after onDraw.
        canvas.save();
        canvas.rotate(canvasRotation);
        super.onDraw(canvas);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Same geometry as FlimButton: a 300x300 view gives size 240 and rectF from 30+p to 270-p,
        // with p = 5dp in pixels.
        size = w > h ? h : w;
        size *= 0.8f;

        centerX = (float) w / 2;
        centerY = (float) h / 2;

        float left = centerX - (float) size / 2;
        float top = centerY - (float) size / 2;

        float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, getResources().getDisplayMetrics());

        rectF.set(left + padding, top + padding, left + size - padding, top + size - padding);

        update(16);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int desiredWidth = 1000;
        int desiredHeight = 1000;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        //Measure Width
        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            width = Math.min(desiredWidth, widthSize);
        } else {
            //Be whatever you want
            width = desiredWidth;
        }

        //Measure Height
        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be this size
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            height = Math.min(desiredHeight, heightSize);
        } else {
            //Be whatever you want
            height = desiredHeight;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be this size
            height = heightSize;
        }

        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            width = widthSize;
        }

        setMeasuredDimension(width, height);
    }

    public void setCanvasRotation(int rotation) {
        this.canvasRotation=rotation;
    }

    public int getCanvasRotation() {
      return this.canvasRotation;
    }


    public void onShare() {
        // Fades to full opacity and back, 300 ms each and one after the other, for a 600 ms pulse;
        // each fade starts from the current fillAlpha.
        final ObjectAnimator alpha_on = ObjectAnimator.ofFloat(drawable, "fillAlpha", 255);
        alpha_on.setDuration(300);
        final ObjectAnimator alpha_off = ObjectAnimator.ofFloat(drawable, "fillAlpha", 0);
        alpha_off.setDuration(300);

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(alpha_on, alpha_off);
        set.start();

        // Calls update about every 15 ms until the pulse ends.
        new ButtonAnimationTimer().runWhileAnimation(set);
    }

    public void onFlimOpen() {
        // 500 ms fade to full fill from the current alpha, with no refresh loop.
        ObjectAnimator animator = ObjectAnimator.ofFloat(drawable, "fillAlpha", 255);
        animator.setDuration(500);
        animator.start();
    }

    public void onFlimClose() {
        // 500 ms fade to no fill from the current alpha, with no refresh loop.
        ObjectAnimator animator = ObjectAnimator.ofFloat(drawable, "fillAlpha", 0);
        animator.setDuration(500);
        animator.start();
    }

    /**
     * View center in pixels, set in onSizeChanged and 0 before the first layout.
     */
    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    /**
     * Same loop as FlimButton's: reposts every 15 ms while the set runs and stops once it ends.
     */
    public class ButtonAnimationTimer {

        private long lastTime;

        public void runWhileAnimation(final AnimatorSet set) {
            lastTime = System.currentTimeMillis();
            ShareButton.this.post(new Runnable() {
                @Override
                public void run() {
                    if (set.isRunning()) {
                        long time = System.currentTimeMillis();
                        long dT = time - lastTime;
                        lastTime = time;

                        update(dT);

                        ShareButton.this.removeCallbacks(this);
                        ShareButton.this.postDelayed(this, 15);

                        invalidate();
                    }
                }
            });
        }
    }
}
