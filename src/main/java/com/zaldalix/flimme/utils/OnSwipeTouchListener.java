package com.zaldalix.flimme.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Recognises a horizontal swipe from a touch's down and up events and reports its direction.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    private static final float SWIPE_MIN_DISTANCE = 100;

    private float downX, downY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                return false;
            case MotionEvent.ACTION_UP:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // Only a mostly horizontal move counts as a swipe.
                if (Math.abs(dx) > SWIPE_MIN_DISTANCE && Math.abs(dx) > Math.abs(dy)) {
                    return dx > 0 ? onSwipeRight() : onSwipeLeft();
                }
                return false;
            default:
                return false;
        }
    }

    public boolean onSwipeRight() {
        return false;
    }

    public boolean onSwipeLeft() {
        return false;
    }
}
