/*
 * Robolectric tests of the main screen's home part against a local portal server, after the shared
 * login. They cover the intro fade and network indicator, the stream pin from the portal and the
 * shared text, joining and leaving an event, the toasts shown when the streaming library cannot
 * start, and cleanup on destroy. They also cover the orientation listener's reports and how stream
 * events feed viewer counts, stream state and a report dialog back from the portal.
 */
package com.zaldalix.flimme;

import static com.zaldalix.flimme.Flows.advance;
import static com.zaldalix.flimme.Flows.waitFor;
import static com.zaldalix.flimme.Flows.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.TextView;

import com.zaldalix.flimme.activities.MainActivity;
import com.zaldalix.flimme.activities.fragments.HomeFragment;
import com.zaldalix.flimme.network.flimmePortal;
import com.zaldalix.flimme.utils.SimpleOrientationListener;
import com.zaldalix.flimme.views.widgets.LogoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.lanvarel.nanoStream.streamer.NanostreamEvent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private PortalServer portal;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private HomeFragment home;

    @Before
    public void setUp() throws Exception {
        portal = Flows.startPortal();
        controller = Flows.loginAndOpenMain();
        main = controller.get();
        // The activity's HomeFragment, whose onNanostreamEvent and settings the tests call
        // directly.
        home = main.homeFragment;
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    /**
     * Read fresh each time, because the logged-in user's default stream is replaced during the
     * tests.
     */
    private int streamId() {
        return flimmePortal.getInstance().getLoggedInUser().getDefaultStream().getId();
    }

    /**
     * Clicks share and returns the text wrapped in the chooser's EXTRA_INTENT.
     */
    private String shared() {
        main.findViewById(R.id.btn_share).performClick();
        Intent chooser = Flows.nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void homeFadesInShowsNetworkGetsPinAndShares() throws Exception {
        // The black cover has faded out and gone.
        advance(2300);
        View blend = main.findViewById(R.id.main_black_blend_view);
        // A delta of 0 means the alpha must be exactly 0.
        assertEquals(0f, blend.getAlpha(), 0);
        assertEquals(View.GONE, blend.getVisibility());
        TextView network = main.findViewById(R.id.main_network_state);
        assertEquals("\ue60b", network.getText().toString());

        // Resuming fetched a new pin for a new stream, and the encoder is built with it.
        waitFor(() -> streamId() != 100);
        // The server's record of the new stream is the reference for the pin checks below.
        JSONObject stream = portal.streams.get(streamId());
        // Only the end of a log message is matched, so the pin must be the last thing logged.
        waitFor(() -> ShadowLog.getLogsForTag(HomeFragment.class.getName()).stream()
                .anyMatch(log -> log.msg.endsWith("stream:" + stream.optString("pin"))));
        assertEquals(flimmePortal.getInstance().getLoggedInUser().getDefaultStream().getPin(), stream.getString("pin"));
        // A plain stream's shared text ends with ! and the pin; inside an event it ends with @ and
        // the tag.
        assertTrue(shared().endsWith("!" + stream.getString("pin")));

        // In an event, its link is shared; leaving it from the event box brings the stream link back.
        home.joinEvent("harbourfest");
        assertEquals("@harbourfest", ((TextView) main.findViewById(R.id.event_info_box_name)).getText().toString());
        assertTrue(shared().endsWith("@harbourfest"));
        main.findViewById(R.id.event_info_box).performClick();
        // Accepting the Leave Event dialog is the leave path from the event box; advance then runs
        // what the click posted.
        waitForDialog("Leave Event").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        advance(10);
        assertEquals(View.GONE, main.findViewById(R.id.event_info_box).getVisibility());
        assertTrue(shared().endsWith("!" + stream.getString("pin")));

        // With no active network, 5000 ms of looper time lets the app's network check run and
        // change the indicator's glyph.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        advance(5000);
        assertEquals("\ue60a", network.getText().toString());
    }

    @Test
    public void streamingControlsSayTheLibraryFailedToInitialize() {
        long now = SystemClock.uptimeMillis();
        // Counting from the current total proves the tap adds exactly one toast.
        int toasts = ShadowToast.shownToastCount();
        View flim = main.findViewById(R.id.btn_flim);
        flim.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        flim.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, 10, 10, 0));
        advance(10);
        // One tap, down and up, toggles once.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("nanoStream failed to initialize", ShadowToast.getTextOfLatestToast());
        // The toast log is reset before each control, so the latest toast must come from that
        // click.
        for (int control : new int[]{R.id.main_flashlight, R.id.main_micro, R.id.main_switchcam}) {
            ShadowToast.reset();
            main.findViewById(control).performClick();
            assertEquals("nanoStream failed to initialize", ShadowToast.getTextOfLatestToast());
        }
        Configuration landscape = new Configuration(main.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Called directly with a landscape copy of the configuration; the test passes if this
        // returns without throwing.
        home.onConfigurationChanged(landscape);
    }

    @Test
    public void leavingMainEndsLocationUpdatesFlimTimerAndEndlessLogo() {
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // Location updates are registered while Home runs, and destroying the activity must remove
        // every listener.
        assertTrue(!shadowOf(locations).getLocationUpdateListeners().isEmpty());
        LogoView logo = main.findViewById(R.id.main_logo_view);
        logo.animateInfinite();
        // Private fields read by reflection: the logo's rotation animator, and below, the flim
        // button's timer.
        ObjectAnimator turn = ReflectionHelpers.getField(logo, "rotateAnimator");
        assertTrue(turn.isRunning());
        Timer timer = ReflectionHelpers.getField(main.findViewById(R.id.btn_flim), "timer");

        controller.pause().stop().destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        assertTrue(!turn.isRunning());
        // Scheduling on a cancelled java.util.Timer throws IllegalStateException, which shows the
        // timer was cancelled.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1000));
    }

    @Test
    public void orientationIsReportedAsLandscapeOrNotOnChange() {
        List<Integer> reported = new ArrayList<>();
        SimpleOrientationListener listener = new SimpleOrientationListener(main) {
            @Override
            public void onSimpleOrientationChanged(int orientation) {
                reported.add(orientation);
            }
        };
        // Trace: 0 reports 0, 10 stays 0, 90 reports 1, unknown is skipped, 270 stays 1, 180
        // reports 0, and 350 stays 0, giving [0, 1, 0].
        for (int degrees : new int[]{0, 10, 90, OrientationEventListener.ORIENTATION_UNKNOWN, 270, 180, 350})
            listener.onOrientationChanged(degrees);
        assertEquals(List.of(0, 1, 0), reported);
    }

    @Test
    public void streamEventsUpdatePortalViewersAndButtons() throws Exception {
        waitFor(() -> streamId() != 100);
        int id = streamId();
        // Type 0, code 0 is the started status; a second later the flim button's flims flag must
        // be set.
        home.onNanostreamEvent(new NanostreamEvent(0, 0));
        advance(1000);
        assertTrue((Boolean) ReflectionHelpers.getField(main.findViewById(R.id.btn_flim), "flims"));

        // Two viewer requests to the server give this stream 2 viewers.
        Flows.standin(portal, "standin/streams/" + id + "/viewer");
        Flows.standin(portal, "standin/streams/" + id + "/viewer");
        // The first statistics event sends an update; the test waits for server state 1 and for
        // the settings to hold 2 viewers.
        home.onNanostreamEvent(new NanostreamEvent(2, 0, 300000, 500, 300000, 15));
        waitFor(() -> "1".equals(portal.streams.get(id).optString("state")));
        waitFor(() -> home.settings.getViewerCount() == 2);
        // Updates go to the portal at most every 5 s.
        ReflectionHelpers.setField(home.settings, "lastPut", 0L);
        // With lastPut cleared, this event is sent again, and the on-screen counter shows the 2
        // viewers.
        home.onNanostreamEvent(new NanostreamEvent(2, 0, 300000, 500, 300000, 15));
        advance(10);
        assertEquals("2", ((TextView) main.findViewById(R.id.viewerCount)).getText().toString());

        // Stopped status: the server state becomes 2, a new default stream replaces the old one,
        // the counter drops to 0 and flims clears.
        home.onNanostreamEvent(new NanostreamEvent(0, 1));
        waitFor(() -> "2".equals(portal.streams.get(id).optString("state")));
        waitFor(() -> streamId() != id);
        advance(10);
        assertEquals("0", ((TextView) main.findViewById(R.id.viewerCount)).getText().toString());
        assertTrue(!(Boolean) ReflectionHelpers.getField(main.findViewById(R.id.btn_flim), "flims"));

        // A report on the new stream makes the next unthrottled statistics update bring up the
        // reported-stream dialog.
        Flows.standin(portal, "standin/streams/" + streamId() + "/report");
        // Cleared again because the previous update fell within the last 5 s.
        ReflectionHelpers.setField(home.settings, "lastPut", 0L);
        home.onNanostreamEvent(new NanostreamEvent(2, 0, 300000, 500, 300000, 15));
        waitForDialog(main.getString(R.string.dialog_stream_reported_title));
    }
}
