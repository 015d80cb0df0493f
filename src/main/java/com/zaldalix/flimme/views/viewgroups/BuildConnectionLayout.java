/*
 * Overlay that fades in to 78% opacity, then cycles a row of dots in its dots label until hide()
 * is called, and then fades out and is set GONE. show() starts the fade-in. When the fade-in ends,
 * a Runnable on the shared Handler adds a dot and reposts itself every 400 ms while the hidden
 * flag is false. hide() only sets that flag, so the fade-out begins at the loop's next tick, up to
 * 400 ms later. The children with ids main_build_connection_dots and main_build_connection_text
 * must exist in the inflated layout.
 */
package com.zaldalix.flimme.views.viewgroups;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldalix.flimme.R;

public class BuildConnectionLayout extends RelativeLayout {

    /**
     * Loaded once from the app's assets and applied to both labels whenever the size changes.
     */
    private final Typeface lightFace;
    private Handler handler;
    /**
     * Starts true. show() sets it false and hide() sets it true, and the dot loop reads it on
     * every tick to choose between reposting and fading out.
     */
    private boolean hidden = true;

    public BuildConnectionLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BuildConnectionLayout(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Init fonts
        AssetManager am = context.getAssets();
        lightFace = Typeface.createFromAsset(am, "fonts/SourceSansPro-Light.ttf");

        // init handler
        handler = new Handler();
    }

    /**
     * The fonts are set here rather than in the constructor because the labels are found by id,
     * and children are added only after the view itself is built; each size change sets them
     * again.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Init views
        TextView tv_dots = (TextView) findViewById(R.id.main_build_connection_dots);
        TextView tv_text = (TextView) findViewById(R.id.main_build_connection_text);

        // Set fonts
        tv_dots.setTypeface(lightFace);
        tv_text.setTypeface(lightFace);
    }

    public void show() {
        System.out.println("start show");
        // Set loading state to true
        hidden = false;

        // Cancel other animations
        animate().cancel();
        // Ends a dot loop still pending from an earlier show, so only one runs.
        handler.removeCallbacksAndMessages(null);

        // Fade in
        this.animate().alpha(0.78f).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible as the fade starts, so a layout left GONE by an earlier fade-out
                // appears again.
                setVisibility(VISIBLE);
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        TextView tv = (TextView) findViewById(R.id.main_build_connection_dots);
                        String text = tv.getText().toString();
                        // Dots are added as ". " pairs, so the text grows to 2, 4 and then 6
                        // characters. At 6 (three dots) it restarts at one dot, which gives a
                        // one-two-three cycle.
                        if (text.length() >= 6) {
                            text = ". ";
                        } else {
                            text += ". ";
                        }
                        tv.setText(text);
                        // While shown, the same Runnable reposts itself every 400 ms. Once hide()
                        // has set the flag, the next tick starts the fade-out instead.
                        if (!hidden) {
                            handler.postDelayed(this, 400);
                        } else {
                            hidden = true;
                            // Cancel other animations
                            animate().cancel();

                            // Fade out
                            animate().alpha(0f).setDuration(300)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            // GONE after the fade, so the transparent overlay
                                            // takes no space in the layout and receives no
                                            // touches.
                                            setVisibility(GONE);
                                        }
                                    }).start();
                        }
                    }
                });
            }
        });
    }

    public void hide() {
        hidden = true;
    }

    public boolean isHidden() {
        return hidden;
    }
}
