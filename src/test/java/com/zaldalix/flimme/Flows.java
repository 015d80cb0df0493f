/*
 * Shared setup for the Robolectric tests. startPortal resets the portal client and points its base
 * URI at a new local server, so it must run before any login. waitFor, advance and the dialog and
 * intent helpers drive the main looper, because portal answers are posted from other threads.
 * loginAndOpenMain goes through the real login screen and returns the MainActivity it starts.
 */
package com.zaldalix.flimme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import com.zaldalix.flimme.activities.LoginActivity;
import com.zaldalix.flimme.activities.MainActivity;
import com.zaldalix.flimme.network.flimmePortal;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import portal.PortalServer;

/**
 * Test helpers: the portal stand-in, waiting for its answers on the main looper, and the app's own
 * login flow.
 */
public class Flows {

    /** A fresh portal stand-in, and a fresh portal client as in a newly started app. */
    public static PortalServer startPortal() throws Exception {
        // Set through reflection because the field is private; nulling it drops any client an
        // earlier test left behind.
        ReflectionHelpers.setStaticField(flimmePortal.class, "singleton", null);
        PortalServer portal = new PortalServer("stubs/portal/portal-data.json");
        // Set before any request, since the client's URLs are built from this static field, as
        // MyPageFragment's are.
        flimmePortal.uri = portal.uri();
        return portal;
    }

    /** A stand-in-only request, e.g. "standin/streams/101/viewer". */
    public static void standin(PortalServer portal, String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(portal.uri() + path).openConnection();
        connection.setRequestMethod("POST");
        assertEquals(200, connection.getResponseCode());
    }

    /** Runs the main looper until the condition holds; portal answers arrive on other threads. */
    public static void waitFor(BooleanSupplier condition) {
        // Ten-second wall-clock limit. Each round idles the looper, checks the condition, then
        // sleeps 20 ms so other threads can answer.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            // Checked after the condition, so a condition met in the last round still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void advance(long millis) {
        // Unlike waitFor, this moves the looper clock forward and runs delayed posts and
        // animations due within millis, with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static AlertDialog waitForDialog(String title) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString()));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static Intent nextStarted(Activity activity) {
        // peek leaves the intent queued, so getNextStartedActivity can take it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The device is on Wi-Fi (Robolectric's default network has no type name). */
    public static void wifi() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Set by reflection because newInstance takes no type name.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    /** Anna logs in, accepts the Terms once, and MainActivity opens. */
    public static ActivityController<MainActivity> loginAndOpenMain() {
        wifi();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("anna");
        ((EditText) login.findViewById(R.id.password)).setText("anna123");
        login.findViewById(R.id.sign_in_button).performClick();
        // Lets delayed work from the click run before looking for the Terms dialog.
        advance(700);
        waitForDialog("Terms of Service").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent main = nextStarted(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Built from the intent LoginActivity started, so MainActivity gets the same extras it
        // would in the app.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        // Lets work posted during setup run before the tests use the activity.
        advance(100);
        return controller;
    }
}
