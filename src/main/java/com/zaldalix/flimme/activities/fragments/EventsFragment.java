/*
 * Lets the user look up events in three ways and join or leave one. Each category button calls the
 * shared portal client with this fragment as the EventsResponseHandler, so a successful answer
 * lands in onSuccess, which rebuilds the rows. Tapping a row goes through showEvent, which records
 * chosenEvent and fills the description panel. The join button asks the activity's homeFragment
 * whether to leave or join, and Home calls onLeaveEvent back to reset the label.
 */
package com.zaldalix.flimme.activities.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldalix.flimme.R;
import com.zaldalix.flimme.activities.MainActivity;
import com.zaldalix.flimme.entities.Event;
import com.zaldalix.flimme.entities.Events;
import com.zaldalix.flimme.errors.ResponseError;
import com.zaldalix.flimme.network.EventsResponseHandler;
import com.zaldalix.flimme.network.flimmePortal;
import com.zaldalix.flimme.streaming.StreamSettings;

/**
 * Finds events by search text, the user's own events and events near the device, lists them and
 * shows the chosen one, which can be joined or left.
 */
public class EventsFragment extends Fragment implements EventsResponseHandler {

    private MainActivity activity;
    private EditText searchText;
    private LinearLayout list;
    private View description;
    private TextView descriptionName, descriptionTag, descriptionText;
    private Button joinButton;
    /**
     * Set by showEvent; isChosenEventJoined and the join button read it, so showEvent must run
     * before either is used.
     */
    private Event chosenEvent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_main_events, container, false);
        // Cast because the listeners below use MainActivity's keyboard helper, typefaces and
        // homeFragment.
        activity = (MainActivity) getActivity();

        searchText = (EditText) rootView.findViewById(R.id.events_search_textview);
        list = (LinearLayout) rootView.findViewById(R.id.events_list);
        description = rootView.findViewById(R.id.events_description_container);
        descriptionName = (TextView) rootView.findViewById(R.id.events_description_name);
        descriptionTag = (TextView) rootView.findViewById(R.id.events_description_tag);
        descriptionText = (TextView) rootView.findViewById(R.id.detailView);
        joinButton = (Button) rootView.findViewById(R.id.events_btn_join);

        // One listener serves all three buttons, told apart by view id: search sends the text
        // field, My Events asks for the user's own events, and any other id uses the location held
        // in Home's stream settings.
        View.OnClickListener categoryListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.hideKeyboard();
                flimmePortal portal = flimmePortal.getInstance();
                if (v.getId() == R.id.events_my_search) {
                    portal.getEventsByFilter(searchText.getText().toString(), EventsFragment.this);
                } else if (v.getId() == R.id.events_my_events) {
                    portal.getEventsByIdentity(EventsFragment.this);
                } else {
                    StreamSettings.Location location = activity.homeFragment.getStreamSettings().getLocation();
                    portal.getEventsByLocation(location.getLatitude(), location.getLongitude(), EventsFragment.this);
                }
            }
        };
        rootView.findViewById(R.id.events_my_search).setOnClickListener(categoryListener);
        rootView.findViewById(R.id.events_my_events).setOnClickListener(categoryListener);
        rootView.findViewById(R.id.events_nearby).setOnClickListener(categoryListener);

        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving only calls Home, and the label returns to Join when Home calls
                // onLeaveEvent; joining sets Leave here at once.
                if (isChosenEventJoined()) {
                    activity.homeFragment.leaveEvent();
                } else {
                    activity.homeFragment.joinEvent(chosenEvent.getTag());
                    joinButton.setText(R.string.evt_leave_btn);
                }
            }
        });

        activity.applyTypeface(activity.lightFace, searchText, descriptionName, descriptionTag, descriptionText, joinButton);
        return rootView;
    }

    @Override
    public void onSuccess(Events events) {
        // Each answer replaces the whole list, so no rows from an earlier category remain; an
        // empty Events leaves the list empty.
        list.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (final Event event : events.values()) {
            TextView row = (TextView) inflater.inflate(R.layout.event_template, list, false);
            // Name, two spaces, then @ and the tag, e.g. "City Marathon  @citymarathon".
            row.setText(event.getName() + "  @" + event.getTag());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEvent(event);
                }
            });
            list.addView(row);
        }
    }

    @Override
    public void onError(ResponseError error) {
        // The error goes to its own log method with this fragment; the list and description keep
        // what they showed.
        error.log(this);
    }

    private void showEvent(Event event) {
        chosenEvent = event;
        descriptionName.setText(event.getName());
        descriptionTag.setText("@" + event.getTag());
        descriptionText.setText(event.getDescription());
        description.setVisibility(View.VISIBLE);
        // The label comes from Home's state, not the old label, so moving from the joined event to
        // another shows Join, and moving back shows Leave.
        joinButton.setText(isChosenEventJoined() ? R.string.evt_leave_btn : R.string.evt_join_btn);
    }

    /**
     * Whether the event shown is the one Home has joined.
     */
    private boolean isChosenEventJoined() {
        // If Home holds no tag, equals(null) is false, so Join is offered.
        return chosenEvent.getTag().equals(activity.homeFragment.getEventTag());
    }

    /**
     * Called by Home when the joined event is left.
     */
    public void onLeaveEvent() {
        joinButton.setText(R.string.evt_join_btn);
    }
}
