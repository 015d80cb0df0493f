package com.zaldalix.flimme.utils;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Reports 1 while the device is held in landscape and 0 while it is held upright, each time this
 * changes.
 */
public abstract class SimpleOrientationListener extends OrientationEventListener {

    private int lastOrientation = -1;

    public SimpleOrientationListener(Context context) {
        super(context);
    }

    @Override
    public void onOrientationChanged(int degrees) {
        if (degrees == ORIENTATION_UNKNOWN)
            return;
        // 90 and 270 degrees are the two landscape holds; the boundaries lie half way between.
        int orientation = (degrees > 45 && degrees < 135) || (degrees > 225 && degrees < 315) ? 1 : 0;
        if (orientation != lastOrientation) {
            lastOrientation = orientation;
            onSimpleOrientationChanged(orientation);
        }
    }

    public abstract void onSimpleOrientationChanged(int orientation);
}
