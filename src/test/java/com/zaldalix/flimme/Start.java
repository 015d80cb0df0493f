/*
 * Starts the manifest's launcher activity with a PortalServer running, lets the main looper run
 * for four seconds, then walks the window's views and draws the window into a PNG. Native graphics
 * mode makes the drawing produce real pixels, and the land qualifier gives a landscape window.
 */
package com.zaldalix.flimme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import portal.PortalServer;

/**
 * The start command (see README): runs the manifest's launcher activity under Robolectric with the
 * portal stand-in, prints what the first screen shows and saves it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class Start {

    @Test
    public void start() throws Exception {
        PortalServer portal = Flows.startPortal();
        System.out.println("portal stand-in at " + portal.uri());
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the package manager, so the class started is whatever the
        // manifest marks as launcher; the cast is unchecked because the class is only known once
        // its name is resolved at run time.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // visible() attaches the window, so the decor view is laid out with a size the bitmap
        // below can use.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        // Lets the intro play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        View root = activity.getWindow().getDecorView();
        System.out.println("First screen: " + launcher.getSimpleName());
        print(root);
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream does not create directories, so target must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
        portal.stop();
    }

    /**
     * Walks the view tree depth first; a view that is not VISIBLE is skipped together with all its
     * children, so hidden text is never printed.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
