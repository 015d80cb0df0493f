/*
 * Asks the flash overlay to redraw on each frame of the fade animation in
 * MainActivity.screenFlash, posting the invalidate to run 15 ms later rather than redrawing at
 * once.
 */
package com.zaldalix.flimme.activities;

import android.animation.ValueAnimator;

import com.zaldalix.flimme.views.widgets.FlashAnimationView;

class BlendUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final MainActivity mainActivity;
    final FlashAnimationView blendView;

    BlendUpdateListener(final MainActivity mainActivity, final FlashAnimationView blendView) {
        this.mainActivity = mainActivity;
        this.blendView = blendView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        blendView.postInvalidateDelayed(15);
    }

}
