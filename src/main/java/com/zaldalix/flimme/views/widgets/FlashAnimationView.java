/*
 * View that gives a brief flash. Each flash() call jumps the view to full opacity and fades its
 * alpha to zero over the given duration with a decelerating curve. The view is made visible when
 * the fade starts and invisible when it ends. The animator field holds only the latest fade, which
 * lets the next call cancel it.
 */
package com.zaldalix.flimme.views.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class FlashAnimationView extends View {

    public FlashAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlashAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private ObjectAnimator animator;

    public void flash(long duration) {
        setAlpha(1.0f);
        // An earlier flash still running is ended first, so its end does not hide this one.
        if (animator != null)
            animator.cancel();
        // Animating the property named "alpha" drives setAlpha by name, from 1 down to 0.
        animator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(INVISIBLE);
            }

        });
        animator.start();
        // Each animation frame also asks for a redraw about 15 ms later.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                postInvalidateDelayed(15);
            }
        });
    }
}
