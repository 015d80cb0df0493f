package com.zaldalix.flimme.utils.animation;

import android.graphics.drawable.Drawable;

/**
 * An interface to make our Animatable drawables implement properly animations.
 */
public interface IAnimatable extends Drawable.Callback {

    /**
     * Updates the animation.
     * 
     * @param deltaTime
     *            The time interval since the last frame.
     */
    void update(long deltaTime);

    /**
     * Invalidates the canvas.
     */
    void invalidate();

}
