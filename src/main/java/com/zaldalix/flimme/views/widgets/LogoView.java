/*
 * Draws a logo made of a filled centre circle with six holes cut into its edge and six smaller
 * circles on the same ring. The ring rotates and the small circles pulse in radius. Two
 * CircleChain drawables lay out the circles: mask punches the holes with a clearing transfer mode,
 * and circleChain draws the visible circles on top. Animators rebuilt on each layout drive the
 * logoRotation and circleElementRadius setters. animateSingle() or animateInfinite() plays them
 * together in 4 s cycles, while a ButtonAnimationTimer calls update() and invalidate() every 15 ms
 * so the mask follows the rotation.
 */
package com.zaldalix.flimme.views.widgets;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.zaldalix.flimme.R;
import com.zaldalix.flimme.utils.math.Interpolation;
import com.zaldalix.flimme.utils.math.MathUtils;
import com.zaldalix.flimme.utils.math.Vector2;

public class LogoView extends View {

    int color_circle = getResources().getColor(R.color.flimme);
    private CircleChain circleChain;
    private Paint paint = new Paint();
    /**
     * Its colour has zero alpha, and SRC_OUT gives source alpha times one minus destination alpha.
     * Every pixel a mask circle covers therefore becomes fully transparent, cutting holes in the
     * centre circle drawn before it.
     */
    private Paint maskingPaint;
    private CircleChain mask;
    private ObjectAnimator rotateAnimator;

    private ObjectAnimator scaleAnimator;
    private AnimatorSet infiniteSet;

    public LogoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LogoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(color_circle);
        paint.setAntiAlias(true);
        maskingPaint = new Paint();
        maskingPaint.setColor(Color.parseColor("#00aaaaaa"));
        maskingPaint.setAntiAlias(true);
        maskingPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        // A software layer gives the view its own bitmap, so the clearing transfer mode erases
        // only this view's pixels and not what lies behind it.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        mask = new CircleChain();
        circleChain = new CircleChain();
        // The width is still 0 during construction, so the bounds and radius start at zero;
        // update() and the scale animator set the real values later.
        circleChain.setBounds(0, 0, getWidth(), getHeight());
        circleChain.setCircleElementRadius(getCenterCircleRadius() * 2 * MathUtils.sin((float) Math.PI / 3.0f) / 4f);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setupAnimators();
    }

    /**
     * Called from every layout, so the animators are rebuilt with ranges from the current width;
     * they are null before the first layout. The rotation covers one full turn offset by −13
     * degrees. The radius goes from 0.38 of the centre radius down to 45% of that, e.g. width 400
     * gives a centre radius of 100 and radii from 38 to 17.1.
     */
    private void setupAnimators() {
        //Init main rotation animator used for the main centralised rotation animation of the Flimme logo
        rotateAnimator = ObjectAnimator.ofFloat(this, "logoRotation", -13.0f, 360.0f - 13.0f);
        rotateAnimator.setInterpolator(new RotateInterpolation());
        scaleAnimator = ObjectAnimator.ofFloat(this, "circleElementRadius", getCenterCircleRadius() * 0.38f, getCenterCircleRadius() * 0.38f * 0.45f);
        scaleAnimator.setInterpolator(new ScaleInterpolation());
    }

    class RotateInterpolation implements TimeInterpolator {

        private Interpolation swing = new Interpolation.Swing(0.2f);

        public RotateInterpolation() {

        }

        @Override
        public float getInterpolation(float input) {
            return swing.apply(input);
        }
    }

    //Swing interpolation that goes forward in the first half and back in the second half
    class ScaleInterpolation implements TimeInterpolator {

        private Interpolation swing = new Interpolation.Swing(0.08f);

        public ScaleInterpolation() {

        }

        @Override
        public float getInterpolation(float input) {
            // Plays the swing curve at double speed over the first half of the timeline and its
            // mirror over the second half, so the radius goes to its end value and back. For
            // example, 0.25 uses swing(0.5) and 0.75 uses 1 − swing(0.5).
            return input <= 0.5f ? swing.apply(2f * input) : 1 - swing.apply((2f * input) - 1f);
        }
    }

    //Run a single animation cycle if none has been started yet
    public void animateSingle() {
        // Runs only after a layout has built the animators, and only while the rotation still
        // reports its starting fraction of 0.
        if (rotateAnimator != null && rotateAnimator.getAnimatedFraction() == 0.0f) {
            AnimatorSet set = new AnimatorSet();
            // The set's duration overrides both child durations, so the rotation and the pulse
            // share one 4 s cycle.
            set.setDuration(4000);
            set.playTogether(rotateAnimator, scaleAnimator);
            set.start();
            ButtonAnimationTimer timer = new ButtonAnimationTimer();
            timer.runWhileAnimation(set);
        }
    }

    //Run animation repeating infinitely
    public void animateInfinite() {

        // Needs the animators built in onLayout, so it must be called after the first layout. The
        // repeats are set on the children because an AnimatorSet has no repeat count of its own;
        // each child restarts from its start value every 4 s.
        scaleAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        scaleAnimator.setRepeatMode(ObjectAnimator.RESTART);

        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);

        AnimatorSet set = new AnimatorSet();
        infiniteSet = set;
        set.setDuration(4000);
        set.playTogether(rotateAnimator, scaleAnimator);
        set.start();
        ButtonAnimationTimer timer = new ButtonAnimationTimer();
        timer.runWhileAnimation(set);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The endless animation ends with the view, so it no longer redraws or holds it.
        if (infiniteSet != null)
            infiniteSet.cancel();
    }

    private long lastTime;
    private Runnable animator;

    //Setup animator runnable that updates and redraws the logo periodically
    private void setupAnimatorRunnable() {
        animator = new Runnable() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                float delta = (currentTime - lastTime) / 1000.0f;
                lastTime = currentTime;
                update(delta);

                postDelayed(this, 15); //Run again after 15 ms
                invalidate();
            }

        };
    }

    //Updates and redraws the logo while the given animator set is running
    public class ButtonAnimationTimer {
        private long lastTime;

        /**
         * Posts a Runnable that, while the set is running, calls update() with the milliseconds
         * since the last tick, redraws and reposts itself 15 ms later. Once the set stops running,
         * the chain ends without reposting.
         */
        public void runWhileAnimation(final AnimatorSet set) {
            lastTime = System.currentTimeMillis();

            post(new Runnable() {
                @Override
                public void run() {
                    if (set.isRunning()) {
                        long currentTime = System.currentTimeMillis();
                        long delta = currentTime - lastTime;
                        lastTime = currentTime;
                        update(delta);
                        // Removing any pending copy first keeps at most one instance of this
                        // Runnable queued.
                        removeCallbacks(this);
                        postDelayed(this, 15);
                        invalidate();
                    }
                }
            });

        }
    }

    /**
     * Sizes both chains to the current view and makes the mask follow the visible chain's
     * rotation, so the holes stay lined up with the circles. The mask radius is 0.54 of the centre
     * radius, e.g. 54 px when the width is 400.
     */
    public void update(float delta) {
        circleChain.setBounds(0, 0, getWidth(), getHeight());

        mask.setBounds(0, 0, getWidth(), getHeight());

        //Radius of the masking circles
        mask.setCircleElementRadius(getCenterCircleRadius() * 0.54f);
        mask.setRotation(circleChain.getRotation());

        //Run animation again
        removeCallbacks(animator);
        this.post(animator);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The order matters: the centre circle is drawn first so the mask can clear holes in it,
        // and the chain is then drawn over the cleared pixels.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2.0f, getCenterCircleRadius(), paint);
        mask.draw(canvas, maskingPaint);
        circleChain.draw(canvas, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Keeps the view square at its smaller measured side, e.g. 300 by 500 becomes 300 by 300,
        // so the width-based radius also fits the height.
        int dimen = width <= height ? width : height;

        setMeasuredDimension(dimen, dimen);
    }

    private float getCenterCircleRadius() {
        // A quarter of the width. With width 400 the ring sits 100 px from the centre and the 54
        // px mask circles reach 154 px, inside the 200 px half-width.
        return this.getWidth() / 4f;
    }

    public void setLogoRotation(float logoRotation) {
        circleChain.setRotation(logoRotation);
    }

    public float getLogoRotation() {
        return circleChain.getRotation();
    }

    public void setCircleElementRadius(float circleElementRadius) {
        circleChain.setCircleElementRadius(circleElementRadius);
    }

    public float getCircleElementRadius() {
        return circleChain.getCircleElementRadius();
    }

    /**
     * Drawable that holds a rotation and an element radius for six circles spaced evenly on a ring
     * around the centre of its bounds. Drawing needs the two-argument draw, since the one-argument
     * Drawable form throws.
     */
    class CircleChain extends Drawable {

        //Radius of elements composing the flimme logo
        private float circleElementRadius;

        //Rotation used by the logoRotation getter and setter
        private float rotation;

        public CircleChain() {
            // This is the class's own paint field, which is set up before the constructor body
            // runs. That paint receives setAlpha and setColorFilter, but drawing uses the paint
            // passed to draw(Canvas, Paint).
            paint.setAntiAlias(true);
            center = new Vector2();
            direction = new Vector2(1, 0);
            vec2 = new Vector2();
        }


        @Override
        public void draw(Canvas canvas) {
            throw new RuntimeException("draw() should not be called");
        }

        public void draw(Canvas canvas, Paint paint) {
            // The first circle sits one centre-circle radius from the centre, at the current
            // rotation angle. Each of the six steps turns the direction by 60, so the six steps
            // make one full turn.
            center.set(getBounds().centerX(), getBounds().centerY());
            direction.setLength(getCenterCircleRadius());
            direction.setAngle(getRotation());
            vec2.set(center.x + direction.x, center.y + direction.y);
            for (int i = 0; i < 6; i++) {
                canvas.drawCircle(vec2.x, vec2.y, getCircleElementRadius(), paint);
                direction.rotate(60);
                vec2.set(center.x + direction.x, center.y + direction.y);
            }
        }

        Paint paint = new Paint();
        Vector2 center;
        Vector2 direction;
        Vector2 vec2;

        public float getRotation() {
            return rotation;
        }

        public void setRotation(float rotation) {
            this.rotation = rotation;
        }

        public float getCircleElementRadius() {
            return circleElementRadius;
        }

        public void setCircleElementRadius(float circleElementRadius) {
            this.circleElementRadius = circleElementRadius;
        }


        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
