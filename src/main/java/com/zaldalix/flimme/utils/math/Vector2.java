/*
 * A mutable 2D vector whose setters return this, so calls can chain; setLength keeps the direction
 * and setAngle keeps the length.
 */
package com.zaldalix.flimme.utils.math;

/**
 * A 2D vector; angles are in degrees.
 */
public class Vector2 {

    public float x, y;

    public Vector2() {
    }

    public Vector2(float x, float y) {
        set(x, y);
    }

    public Vector2 set(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public Vector2 setLength(float len) {
        float old = (float) Math.sqrt(x * x + y * y);
        // A zero vector has no direction, so it stays zero rather than dividing by zero.
        if (old != 0) {
            x *= len / old;
            y *= len / old;
        }
        return this;
    }

    public Vector2 setAngle(float degrees) {
        float len = (float) Math.sqrt(x * x + y * y);
        double radians = Math.toRadians(degrees);
        // For example, (3, 4) set to 90 degrees keeps length 5 and becomes about (0, 5).
        return set(len * (float) Math.cos(radians), len * (float) Math.sin(radians));
    }

    public Vector2 rotate(float degrees) {
        double radians = Math.toRadians(degrees);
        float cos = (float) Math.cos(radians), sin = (float) Math.sin(radians);
        return set(x * cos - y * sin, x * sin + y * cos);
    }
}
