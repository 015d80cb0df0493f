package com.zaldalix.flimme.streaming;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The surface the camera preview is shown on; its holder is handed to nanoStream.
 */
public class StreamPreview extends SurfaceView {

    public StreamPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
