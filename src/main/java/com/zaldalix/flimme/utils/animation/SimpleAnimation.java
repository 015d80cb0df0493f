/*
 * Advances an elapsed time by frame deltas and maps the time over the duration through an
 * Interpolation into a progress fraction. start resets the time, update advances it, and
 * getFraction reads it.
 */
package com.zaldalix.flimme.utils.animation;

import com.zaldalix.flimme.utils.math.Interpolation;

public class SimpleAnimation {

    private float duration;
    private float currentTime;
    private Interpolation interpolation;
    private boolean started;
    private boolean repeat;

    public SimpleAnimation(float duration, Interpolation interpolation) {
        this(duration, interpolation, false);
    }

    public SimpleAnimation(float duration, Interpolation interpolation, boolean repeat) {
        this.duration = duration;
        this.interpolation = interpolation;
        this.repeat = repeat;
    }

    public void start() {
        started = true;
        currentTime = 0;
    }

    public void update(float delta) {
        currentTime += delta;
        // Overshoot is dropped rather than carried over: with duration 1 and time 0.9, a delta of
        // 0.3 gives 0 when repeating and 1 otherwise.
        if (currentTime >= duration) {
            if (repeat)
                currentTime = 0;
            else
                currentTime = duration;
        }
    }

    public float getFraction() {
        // Duration must be nonzero, or this float division yields NaN or infinity before
        // interpolation.
        return interpolation.apply(currentTime / duration);
    }

}
