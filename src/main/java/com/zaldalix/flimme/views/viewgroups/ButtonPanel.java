/*
 * LinearLayout subclass that adds no behaviour; the two-argument constructor used by XML inflation
 * forwards to the three-argument one with no default style.
 */
package com.zaldalix.flimme.views.viewgroups;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ButtonPanel extends LinearLayout {

    public ButtonPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private long lastTime;
}
