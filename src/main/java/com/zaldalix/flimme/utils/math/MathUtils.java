/*
 * Float helpers: lerp gives from at progress 0 and to at 1, plus a float sine.
 */
package com.zaldalix.flimme.utils.math;

public class MathUtils {

    public static float lerp(float from, float to, float progress) {
        return from + (to - from) * progress;
    }

    public static float sin(float radians) {
        return (float) Math.sin(radians);
    }
}
