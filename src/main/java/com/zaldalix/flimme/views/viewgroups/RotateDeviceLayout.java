/*
 * Overlay that asks the user to rotate the device. show() puts a glyph from the bundled flimme
 * font into its text child, rocks it with a repeating rotation and fades the layout in to 78%
 * opacity. hide() fades it out in 150 ms and sets it GONE. The rotation is built once in the
 * constructor, pivoting on the screen centre, and is reused on every show(). The hidden flag
 * records which of the two calls came last and is read through isHidden().
 */
package com.zaldalix.flimme.views.viewgroups;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Property;
import android.view.Display;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldalix.flimme.R;

public class RotateDeviceLayout extends RelativeLayout {

    private boolean hidden = true;
    private RotateAnimation animation;
    private TextView tv;
    private final Typeface flimmeFont;
    private Property<TextView, Float> property;
    private ObjectAnimator animator;

    public RotateDeviceLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateDeviceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Init font
        flimmeFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/flimme.ttf");

        // Get device dimensions
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // Init rotation animation
        animation = new RotateAnimation(360, 270, width / 2, height / 2);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
    }

    public void show() {
        hidden = false;

        // Looked up here rather than in the constructor because the child exists only once
        // inflation has added it.
        this.tv = (TextView) findViewById(R.id.main_rotate_device_text);
        this.tv.setText("\ue609");
        final TextView tv = this.tv;

        // The typeface is replaced only when it is not already this instance, so repeated show()
        // calls skip the reassignment.
        if (tv.getTypeface() != flimmeFont) {
            tv.setTypeface(flimmeFont);
        }

        // Attaching the shared animation and starting it again makes each show() begin the swing
        // afresh.
        tv.setAnimation(animation);
        animation.start();

        // Fade in
        this.animate().alpha(0.78f).setDuration(400).setStartDelay(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!hidden) {
                            postDelayed(this, 400);
                        }
                    }
                }, 200);
            }
        });
    }

    /**
     * Fades out faster than the 400 ms fade-in, and sets the layout GONE at the end so it takes no
     * space.
     */
    public void hide() {
        hidden = true;
        this.animate().alpha(0f).setDuration(150).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setVisibility(GONE);
            }
        }).start();
    }

    public boolean isHidden() {
        return hidden;
    }
}
