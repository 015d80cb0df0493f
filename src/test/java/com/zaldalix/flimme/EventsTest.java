/*
 * Robolectric tests of the events section against a local portal server loaded from test data.
 * Each test logs in, opens the Events panel and reads its list rows. One test drives the search,
 * own-events and nearby results, the description panel, and joining and leaving through to Home's
 * event box. The other calls the portal client's paged queries directly and checks that a failed
 * search is logged.
 */
package com.zaldalix.flimme;

import static com.zaldalix.flimme.Flows.advance;
import static com.zaldalix.flimme.Flows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldalix.flimme.activities.MainActivity;
import com.zaldalix.flimme.entities.Events;
import com.zaldalix.flimme.errors.ResponseError;
import com.zaldalix.flimme.network.EventsResponseHandler;
import com.zaldalix.flimme.network.flimmePortal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    private PortalServer portal;
    private MainActivity main;
    private LinearLayout list;

    @Before
    public void setUp() throws Exception {
        portal = Flows.startPortal();
        main = Flows.loginAndOpenMain().get();
        main.findViewById(R.id.tv_sidepanel_events).performClick();
        // Runs the main looper 400 ms forward so the Events panel is shown before its list is
        // looked up.
        advance(400);
        list = main.findViewById(R.id.events_list);
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    /**
     * Clicks a category, waits for exactly count rows and returns their texts sorted, so the
     * assertions do not depend on the order the rows arrive in.
     */
    private List<String> results(int category, int count) {
        // Clearing first keeps rows from the previous query from meeting the wait when both
        // queries have the same count.
        list.removeAllViews();
        main.findViewById(category).performClick();
        waitFor(() -> list.getChildCount() == count);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(((TextView) list.getChildAt(i)).getText().toString());
        Collections.sort(rows);
        return rows;
    }

    @Test
    public void searchMineAndNearbyListEventsAndJoinLeaveReachHome() {
        ((EditText) main.findViewById(R.id.events_search_textview)).setText("harbour");
        assertEquals(List.of("Harbour Festival  @harbourfest", "Jazz Night  @jazznight"), results(R.id.events_my_search, 2));
        assertEquals(List.of("Harbour Festival  @harbourfest"), results(R.id.events_my_events, 1));

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.14);
        here.setLongitude(11.58);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // Lets the simulated location reach the app before the nearby query reads it from Home's
        // stream settings.
        advance(10);
        assertEquals(List.of("City Marathon  @citymarathon"), results(R.id.events_nearby, 1));

        list.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.events_description_container).getVisibility());
        assertEquals("City Marathon", ((TextView) main.findViewById(R.id.events_description_name)).getText().toString());
        assertEquals("@citymarathon", ((TextView) main.findViewById(R.id.events_description_tag)).getText().toString());
        assertEquals("Runners through the old town", ((TextView) main.findViewById(R.id.detailView)).getText().toString());

        Button join = main.findViewById(R.id.events_btn_join);
        join.performClick();
        assertEquals(main.getString(R.string.evt_leave_btn), join.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.event_info_box).getVisibility());
        assertEquals("@citymarathon", ((TextView) main.findViewById(R.id.event_info_box_name)).getText().toString());

        // Another event shown while one is joined offers Join; the joined one offers Leave again.
        results(R.id.events_my_events, 1);
        // This row is a different event from the joined one, so showEvent's tag comparison gives
        // Join.
        list.getChildAt(0).performClick();
        assertEquals(main.getString(R.string.evt_join_btn), join.getText().toString());
        results(R.id.events_nearby, 1);
        list.getChildAt(0).performClick();
        assertEquals(main.getString(R.string.evt_leave_btn), join.getText().toString());

        // Leaving goes through Home, which calls onLeaveEvent back; the label and the hidden event
        // box check both ends.
        join.performClick();
        assertEquals(main.getString(R.string.evt_join_btn), join.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.event_info_box).getVisibility());
    }

    @Test
    public void listingsArePagedAndAFailedSearchReportsAnError() {
        // Copy-on-write, so adds from the handler and size reads in waitFor need no locking.
        List<Events> pages = new CopyOnWriteArrayList<>();
        EventsResponseHandler handler = new EventsResponseHandler() {
            @Override
            public void onSuccess(Events events) {
                pages.add(events);
            }

            @Override
            public void onError(ResponseError error) {
            }
        };
        // Both requests are in flight together; their page sizes are compared as a set, 1 and 2,
        // because either answer may arrive first.
        flimmePortal.getInstance().getEventsByFilter("", 1, 1, "events.id", "DESC", handler);
        flimmePortal.getInstance().getEvents(2, 0, "events.id", "DESC", 0, 0, handler);
        waitFor(() -> pages.size() == 2);
        assertEquals(Set.of(1, 2), Set.of(pages.get(0).size(), pages.get(1).size()));

        // With the server stopped, the next search fails, and the test waits for a log entry under
        // the EventsFragment tag that contains "[ 500 ]".
        portal.stop();
        main.findViewById(R.id.events_my_search).performClick();
        waitFor(() -> ShadowLog.getLogsForTag("EventsFragment").stream().anyMatch(log -> log.msg.contains("[ 500 ]")));
    }
}
