package com.zaldalix.flimme.utils.math;

/**
 * Maps an animation's progress from 0 to 1 onto an eased value.
 */
public abstract class Interpolation {

    public abstract float apply(float a);

    /**
     * Swings past the end by the given amount and settles back on it.
     */
    public static class Swing extends Interpolation {
        private final float scale;

        public Swing(float scale) {
            this.scale = scale * 2;
        }

        @Override
        public float apply(float a) {
            if (a <= 0.5f) {
                a *= 2;
                return a * a * ((scale + 1) * a - scale) / 2;
            }
            a--;
            a *= 2;
            return a * a * ((scale + 1) * a + scale) / 2 + 1;
        }
    }
}
