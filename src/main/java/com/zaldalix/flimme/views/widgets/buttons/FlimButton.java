/*
 * Draws a round button whose MorphShape background squares off and shrinks to show an elapsed m:ss
 * timer when opened, then grows back into a circle labeled "FLIM" when closed. onSizeChanged
 * derives the square bounds, shape size and corner radius from the view size. onFlimOpen and
 * onFlimClose reconfigure shared ObjectAnimators for the shape's size, sweep angle and rotation
 * and for the text color, and the size animators' listeners switch the label at the halfway point.
 * While a set runs, ButtonAnimationTimer reposts itself on the UI thread to call update, which
 * pushes rectF into the shape and rewrites the label. A java.util.Timer adds one to flimTime each
 * second on its own thread until the view is detached.
 */
package com.zaldalix.flimme.views.widgets.buttons;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Property;
import android.util.TypedValue;
import android.view.animation.LinearInterpolator;
import android.widget.Button;

import com.zaldalix.flimme.R;
import com.zaldalix.flimme.utils.animation.IAnimatable;
import com.zaldalix.flimme.utils.math.MathUtils;
import com.zaldalix.flimme.views.drawables.MorphShape;

import java.util.Timer;
import java.util.TimerTask;

public class FlimButton extends Button implements IAnimatable{

    /**
     * Upper bound for the shape's sweep angle; onFlimOpen animates toward it and scales that
     * animation's duration by the part of it still left.
     */
    private static final float SWEEP_ANGLE_MAX = 30f;

    /**
     * When true, update shows the m:ss text instead of "FLIM"; only the size animators' listeners
     * change it while animating.
     */
    private boolean useTimeString = false;
    /**
     * Seconds since the last onFlimOpen, incremented on the timer thread and read by
     * getFlimTimeText; as a float it can be divided and taken modulo 60 directly.
     */
    private float flimTime = 0;

    private ArgbEvaluator argbEvaluator;
    private Property<Button, Integer> property;
    /**
     * True between onFlimOpen and onFlimClose; onFlimClose reads it to decide whether the text
     * color animation runs.
     */
    private boolean flims;

    /**
     * Field initializers run after the superclass constructor, so getResources is usable here.
     */
    public int color_flimme = getResources().getColor(R.color.flimme);
    public int color_segment = getResources().getColor(R.color.transparent_black);

    protected RectF rectF = new RectF();
    //Drawables

    private final float absoluteStrokeWidth;
    /**
     * Target of the sweep, rotation and size animators, so it must exist before createAnimators
     * runs.
     */
    private MorphShape morphShape;

    public boolean blocked;

    private ObjectAnimator animator_textColor;
    private ObjectAnimator animator_sweepAngle;
    private ObjectAnimator animator_rotation;
    private ObjectAnimator animator_size_open;
    private ObjectAnimator animator_size_close;

    //Time
    private final Timer timer;

    //Dimensions
    protected float centerX;
    protected float centerY;
    protected int size;
    private int canvasRotation;
    private boolean initialized = false;

    public FlimButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlimButton(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

        useTimeString = false;

        // 2.5dp converted to pixels; getFillPadding uses four times this value.
        absoluteStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.5f, getResources().getDisplayMetrics());

        morphShape = new MorphShape(absoluteStrokeWidth, this);
        setBackground(morphShape);

        createAnimators();

        timer = new Timer();
        // First tick after one second, then one every second, on the Timer's background thread
        // rather than the UI thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                flimTime++;
            }
        }, 1000, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The button is gone with its window, so its timer thread ends too.
        timer.cancel();
    }

    public void prepareToFlim() {

    }

    @Override
    public void update(long dt) {
        morphShape.setRectF(rectF);
        if (useTimeString) {

            // These checks see the label shown before this call, so a length change takes effect
            // one update later; later checks override earlier ones, e.g. "9:59" (4 chars) gets
            // 18sp, "10:00" (5) 15sp and "100:00" (6) 12sp.
            if (getText().length() <= 4) {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
            if(getText().length()>4){
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            }
            if(getText().length()>5){
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            }
            setText(getFlimTimeText());
        } else {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            setText("FLIM");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        Log.d("livelabel size", w + " " + h + " | " + oldw + " " + oldh);

        // Side of the square is 80% of the smaller dimension, truncated to int; e.g. 500x400 gives
        // 320.
        size = w > h ? h : w;
        size *= 0.8f;

        centerX = (float) w / 2;
        centerY = (float) h / 2;

        // Centers the square: for 500x400, center (250, 200), left 90, top 40, and rectF becomes
        // (90+p, 40+p, 410-p, 360-p) with p = 5dp in pixels.
        float left = centerX - (float) size / 2;
        float top = centerY - (float) size / 2;

        float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, getResources().getDisplayMetrics());

        rectF.set(left + padding, top + padding, left + size - padding, top + size - padding);

        morphShape.setColor(color_flimme);
        // Shape size leaves out the fill padding, and a radius of half that size draws a full
        // circle.
        morphShape.setSize(size - getFillPadding());
        morphShape.setCornerRadius(morphShape.getSize() / 2);


        initialized = true;

        // Pushes the new rectF into the shape and sets the initial label.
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

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Only stored here; this class's onDraw draws without rotating.
     */
    public void setCanvasRotation(int rotation) {
        this.canvasRotation=rotation;
    }

    public int getCanvasRotation() {
      return this.canvasRotation;
    }

    private void createAnimators() {
        argbEvaluator = new ArgbEvaluator();
        // Lets ObjectAnimator drive setTextColor; with the ArgbEvaluator set below, colors blend
        // per channel instead of as plain integers.
        property = new Property<Button, Integer>(int.class, "textColor") {
            @Override
            public Integer get(Button object) {
                return object.getCurrentTextColor();
            }

            @Override
            public void set(Button object, Integer value) {
                object.setTextColor(value);
            }
        };

        // Goes from white to 0 (transparent black) and, with reverse mode and one repeat, back
        // to white, so a run lasts twice its duration.
        animator_textColor = ObjectAnimator.ofInt(this, property, Color.WHITE, 0);
        animator_textColor.setEvaluator(argbEvaluator);
        animator_textColor.setRepeatMode(ValueAnimator.REVERSE);
        animator_textColor.setRepeatCount(1);
        animator_textColor.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
            }
        });

        // A single value means each start animates from the property's current value to the target
        // set in onFlimOpen or onFlimClose.
        animator_sweepAngle = ObjectAnimator.ofFloat(morphShape, "sweepAngle", 0);

        animator_rotation = ObjectAnimator.ofFloat(morphShape, "rotation", 0);
        // Linear and endlessly restarting, so the shape turns at a constant speed: one turn per
        // duration set in onFlimOpen.
        animator_rotation.setInterpolator(new LinearInterpolator());
        animator_rotation.setRepeatMode(ValueAnimator.RESTART);
        animator_rotation.setRepeatCount(ValueAnimator.INFINITE);

        animator_size_open = ObjectAnimator.ofFloat(morphShape, "size", 0);
        // Over the run the color blends from color_flimme to color_segment; the first half keeps a
        // circle and "FLIM", and the second half shrinks the radius to 0 and shows the timer, e.g.
        // fraction 0.75 gives f 0.5 and radius size/4.
        animator_size_open.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                morphShape.setColor((int) argbEvaluator.evaluate(fraction, color_flimme, color_segment));
                if (fraction >= 0.5) {

                    useTimeString = true;
                    // Maps fraction 0.5..1 onto 0..1.
                    float f= ((fraction * 2f) - 1f);
                    morphShape.setCornerRadius(MathUtils.lerp(morphShape.getSize() / 2, 0, f));
                } else {
                    useTimeString = false;
                    morphShape.setCornerRadius(morphShape.getSize() / 2);
                }
            }
        });

        animator_size_close = ObjectAnimator.ofFloat(morphShape, "size", 0);
        // Mirror of the open listener: the first half grows the radius from 0 to size/2 with the
        // timer shown, and the second half keeps a circle and "FLIM"; e.g. fraction 0.25 gives
        // radius size/4. The colors are read from resources on each frame, not from the public
        // color fields.
        animator_size_close.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                morphShape.setColor((int) argbEvaluator.evaluate(fraction, getResources().getColor(R.color.transparent_black), getResources().getColor(R.color.flimme)));
                if (fraction <= 0.5) {

                    float f = (fraction * 2f);
                    morphShape.setCornerRadius(MathUtils.lerp(0, morphShape.getSize() / 2, f));
                    useTimeString = true;
                } else {
                    morphShape.setCornerRadius(morphShape.getSize() / 2);
                    useTimeString = false;
                }
            }
        });
    }


    private void setupAnimators() {

        float openSize = (size - getFillPadding()) * 0.6f;
    }

    private float getFillPadding(){
        // With a 2.5dp stroke this is 10dp.
        return absoluteStrokeWidth * 4;
    }

    public void onFlimOpen(boolean animated) {

        flims = true;
        flimTime = 0;

        setupAnimators();
        float openSize = (size - getFillPadding()) * 0.6f;
        // Fades the text to 0 and back, so this part lasts 2 × 550 ms.
        animator_textColor.setDuration(animated ? 550 : 0);

        animator_sweepAngle.setFloatValues(SWEEP_ANGLE_MAX);
        // Duration scales with the angle left: at sweep 15 of 30 it is 1500 ms, at 30 it is 0.
        animator_sweepAngle.setDuration(animated ? (long) (3000 * (1f - (morphShape.getSweepAngle() / SWEEP_ANGLE_MAX))) : 0);

        // One full turn from the current angle, so a reopen continues from wherever the shape
        // stands.
        animator_rotation.setFloatValues(morphShape.getRotation() + 360f);
        animator_rotation.setDuration(animated ? 15000 : 0);

        animator_size_open.setFloatValues(openSize);
        animator_size_open.setDuration(animated ? 800 : 0);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                animator_textColor,
                animator_sweepAngle,
                animator_rotation,
                animator_size_open
        );

        animatorSet.start();

        blocked = true;

        new ButtonAnimationTimer().runWhileAnimation(animatorSet);
    }

    public void onFlimClose(boolean animated) {
        // Grows the shape back to its full closed size and sweeps the arc to 0; the text color
        // animation runs only if a flim was open.
        boolean instant = false;//not flimming yet: skip the text color animation

        if (flims == false) {
            instant = true;
        }
        flims = false;

        setupAnimators();
        float closeSize = (size - getFillPadding());
        float openSize = closeSize * 0.6f;

        animator_textColor.setDuration(animated ? 480 : 0);

        // Cancelling first lets the new target of 0 start from the current angle on restart.
        animator_sweepAngle.cancel();
        animator_sweepAngle.setFloatValues(0);
        animator_sweepAngle.setDuration(animated ? 600 : 0);

        // Both size animators drive the same "size" property, so the open one is stopped before
        // the close one starts.
        animator_size_open.cancel();

        animator_size_close.setFloatValues(closeSize);
        animator_size_close.setDuration(animated ? 400 : 0);

        AnimatorSet animatorSet = new AnimatorSet();
        if (instant) {
            animatorSet.playTogether(
                    animator_sweepAngle,
                    animator_size_close
            );
        } else {
            animatorSet.playTogether(
                    animator_textColor,
                    animator_sweepAngle,
                    animator_size_close
            );
        }
        animatorSet.start();
        // With zero durations the values jump at once, so one update and invalidate replace the
        // refresh loop.
        if(animated) {
            new ButtonAnimationTimer().runWhileAnimation(animatorSet);
        } else {
            update(0);
            postInvalidate();
        }

    }

    private String getFlimTimeText() {
        // E.g. flimTime 125 gives "2" and "05", so "2:05"; 59 gives "0:59".
        String min = String.valueOf((int) (flimTime / 60));
        String sec = ((((int) (flimTime % 60)) <= 9) ? "0" : "") + String.valueOf(((int) (flimTime % 60)));
        return min + ":" + sec;
    }

    /**
     * Sleeps in a loop until the set stops, invalidating every 16 ms, so running it on the UI
     * thread would block that thread.
     */
    class AnimatorRunnable implements Runnable {

        AnimatorSet set;

        public AnimatorRunnable(AnimatorSet set) {
            this.set = set;
        }

        @Override
        public void run() {
            while (set.isRunning()) {
                invalidate();
                try {
                    Thread.sleep(16);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reposts itself on the UI thread every 15 ms while the set runs, passing the measured gap in
     * ms to update; once the set stops, the next run does nothing and the loop ends.
     */
    public class ButtonAnimationTimer {

        private long lastTime;

        public void runWhileAnimation(final AnimatorSet set) {
            lastTime = System.currentTimeMillis();
            FlimButton.this.post(new Runnable() {
                @Override
                public void run() {
                    if (set.isRunning()) {
                        long time = System.currentTimeMillis();
                        long dT = time - lastTime;
                        lastTime = time;

                        update(dT);

                        // Removing before reposting keeps at most one pending copy of this
                        // runnable in the queue.
                        FlimButton.this.removeCallbacks(this);
                        FlimButton.this.postDelayed(this, 15);

                        invalidate();
                    }
                }
            });
        }
    }

}
