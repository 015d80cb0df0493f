/*
 * Full-screen intro that, after a two-second pause, shrinks from the display height to a 90 dp bar
 * while its black background fades to partial transparency. onShow() resets the layout to fill its
 * parent, starts both animations and styles the title in its second child. The nested
 * ShrinkAnimation writes each frame's height into layoutHeight, and draw() copies that value into
 * the layout params so the view resizes. setOnEndListener() must be called before onShow(), since
 * the listener is handed to the animation only there.
 */
package com.zaldalix.flimme.views.widgets;

import android.animation.ArgbEvaluator;
import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Property;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldalix.flimme.utils.math.MathUtils;

public class FlimmeIntroView extends LinearLayout {

    private static final int MIN_LAYOUT_HEIGHT = 90; //90dp
    private static final long ANIMATION_DURATION = 1200;
    private FrameLayout.LayoutParams params;
    private Animation shrinkAnimation;

    public FlimmeIntroView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlimmeIntroView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private ObjectAnimator animator_backgroundColor;
    private ArgbEvaluator argbEvaluator;
    private Property<LinearLayout, Integer> property;
    private Animation.AnimationListener listener = null;

    private void init() {
        // Get resources of context
        Resources r = getResources();

        // Convert minimum layout height from dp to pixels
        int absoluteMinHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, MIN_LAYOUT_HEIGHT, r.getDisplayMetrics());

        // Init layout params
        params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);

        // Init shrink animation
        shrinkAnimation = new ShrinkAnimation(r.getDisplayMetrics().heightPixels, absoluteMinHeight);
        // Replaces the duration that ShrinkAnimation derives in its constructor. With a 1920 px
        // display and a 270 px minimum that value would be (1920 − 270) × 1.8 = 2970 ms; this sets
        // 1200 ms instead.
        shrinkAnimation.setDuration(ANIMATION_DURATION);
        shrinkAnimation.setStartOffset(2000);

        // Init color animation
        argbEvaluator = new ArgbEvaluator();
        // Exposes the alpha of the background ColorDrawable as an animatable int. Both accessors
        // cast the background, so it must be a ColorDrawable whenever the animator runs.
        property = new Property<LinearLayout, Integer>(int.class, "alphaValue") {

            @Override
            public Integer get(LinearLayout linearLayout) {
                return ((ColorDrawable) linearLayout.getBackground()).getAlpha();
            }

            @Override
            public void set(LinearLayout linearLayout, Integer alpha) {
                ((ColorDrawable) linearLayout.getBackground()).setAlpha(alpha);
            }
        };
        // Only the end value 77 is given, so the animator reads its start value through the
        // property, from the current background alpha.
        animator_backgroundColor = ObjectAnimator.ofInt(this, property, 77);
        // A plain alpha value, so it is interpolated as an integer, not as a colour.
        animator_backgroundColor.setEvaluator(new IntEvaluator());
        animator_backgroundColor.setStartDelay(2000);
        animator_backgroundColor.setDuration(ANIMATION_DURATION);

    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Each draw pushes the latest animated height into the params, and setting them again
        // requests a new layout at that height.
        params.height = layoutHeight;
        setLayoutParams(params);
    }

    public void onShow() {
        shrinkAnimation.reset();
        startAnimation(shrinkAnimation);

        // Gives the view a ColorDrawable background at full alpha (255), which the property needs.
        // The animator then lowers the alpha to 77, reaching about 166 halfway through its 1200
        // ms.
        setBackgroundColor(Color.BLACK);

        animator_backgroundColor.start();

        // Fresh params that fill the parent undo the height left over from a previous run.
        params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);

        // Set text colors
        String text = "<font color=#FFFFFF>Flim</font><font color=#ff385D>me</font>";
        ((TextView) getChildAt(1)).setText(Html.fromHtml(text));
        ((TextView) getChildAt(1)).setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/SourceSansPro-Bold.ttf"));
        shrinkAnimation.setAnimationListener(listener);
    }

    public void setOnEndListener(Animation.AnimationListener l) {
        listener = l;
    }

    private class ShrinkAnimation extends Animation {

        private float from;
        private float to;
        private static final float SPEED = 1.8f;

        /**
         * The duration is the distance in pixels times SPEED, i.e. 1.8 ms per pixel.
         */
        public ShrinkAnimation(float fromHeight, float toHeight) {
            from = fromHeight;
            to = toHeight;

            float duration = Math.abs(to - from) * SPEED;
            setDuration((long) duration);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Moves from the start height toward the end height as interpolatedTime goes from 0 to
            // 1. postInvalidate then triggers the draw() that applies the new height.
            float offset = MathUtils.lerp(from, to, interpolatedTime);
            layoutHeight = (int) offset;
            postInvalidate();
        }
    }

    /**
     * Pixel height produced by ShrinkAnimation and read by draw(). It is 0 until the animation
     * first applies a transformation.
     */
    private int layoutHeight;
}
