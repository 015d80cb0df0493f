/*
 * Shows the flash overlay while its fade animation runs and sets it GONE when the animation ends,
 * so the overlay takes no space and does not cover the screen between flashes.
 * MainActivity.screenFlash attaches it together with BlendUpdateListener.
 */
package com.zaldalix.flimme.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.zaldalix.flimme.views.widgets.FlashAnimationView;

class BlendAnimatorListener extends AnimatorListenerAdapter {

    final MainActivity mainActivity;
    final FlashAnimationView blendView;

    BlendAnimatorListener(final MainActivity mainActivity, final FlashAnimationView blendView) {
        this.mainActivity = mainActivity;
        this.blendView = blendView;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        blendView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        blendView.setVisibility(View.GONE);
    }

}
