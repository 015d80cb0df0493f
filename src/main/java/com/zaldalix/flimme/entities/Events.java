/*
 * Builds a map of events keyed by tag from a server JSON array or a single JSON object, converting
 * each object through parseToEvent. Missing keys fall back to 0 or the empty string, and both
 * dates are left null. Because put replaces, two events with the same tag keep only the later one,
 * and all events without a tag share the key "".
 */
package com.zaldalix.flimme.entities;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Events extends HashMap<String, Event>
{

    public Events(JSONArray response) throws JSONException {
        super();

        JSONObject element;

        Event event;
        for (int i = 0; i < response.length(); i++)
        {
            element = response.getJSONObject(i);

            System.out.println("JSON OBJECT:" + i);
            event = parseToEvent(element);
            this.put(event.getTag(), event);
        }
    }

    public Events(JSONObject response) throws JSONException
    {
        super();

        Event e = parseToEvent(response);
        put(e.getTag(), e);
        System.out.println("created event:" + get(e.getTag()));
    }

    /**
     * Returns null only when a key that is present holds an unusable value, such as an id that is
     * not a number, because the JSONException is caught and printed.
     */
    private Event parseToEvent(JSONObject jsonObject)
    {
        Event event = null;

        try
        {
            // dates are not parsed yet
            event = new Event(
                    jsonObject.has("id") ? jsonObject.getInt("id") : 0,
                    jsonObject.has("tag") ? jsonObject.getString("tag") : "",
                    jsonObject.has("name") ? jsonObject.getString("name") : "",
                    jsonObject.has("description") ? jsonObject.getString("description") : "",
                    jsonObject.has("owner_name") ? jsonObject.getString("owner_name") : "",
                    jsonObject.has("image_header") ? jsonObject.getString("image_header") : "",
                    jsonObject.has("image_logo") ? jsonObject.getString("image_logo") : "",
                    null,
                    null
            );
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return event;
    }

    /**
     * Stores under the given key rather than the event's tag, so the key may differ from getTag().
     */
    public void add(String id, Event event)
    {
        this.put(id, event);
    }

    @Override
    public String toString() {

        StringBuilder b = new StringBuilder();
        // Output order follows HashMap iteration, not the order of the input.
        for (Event event : this.values())
        {
            b.append(event);
        }

        return b.toString();
    }
}
