/*
 * Parses a login response into an account record holding identity, role, default stream,
 * client-update code, session token and geolocation flag. Each JSON key is the name of a JsonKeys
 * constant, so renaming a constant changes the key that is read. The password is never read from
 * JSON and can only be stored afterward through setPassword.
 */
package com.zaldalix.flimme.network;

import android.util.Log;

import com.zaldalix.flimme.streaming.Stream;

import org.json.JSONException;
import org.json.JSONObject;

public class User
{

    /**
     * Constant names double as JSON keys through name(), so they keep the server's spelling.
     */
    private enum JsonKeys
    {
        id, username, role, first_name, last_name, default_stream, clientUpdate, session_token, tosVersion, bitrate, geoEnabled
    }

    private int tosVersion;

    public int getTosVersion()
    {
        return 0;
    }

    public String getUsername()
    {
        return username;
    }

    private int id;
    private String username;
    private int role;
    private String firstname;
    private String lastname;
    private Stream defaultStream;
    private int update;
    private String password;
    private String token;
    private boolean geoLocation;

    public int getId()
    {
        return id;
    }

    public int getRole()
    {
        return role;
    }

    public Stream getDefaultStream()
    {
        return defaultStream;
    }

    public int getUpdate()
    {
        return update;
    }

    protected String getFirstname()
    {
        return firstname;
    }

    protected String getLastname()
    {
        return lastname;
    }

    protected String getPassword()
    {
        return password;
    }

    public String getToken()
    {
        return token;
    }

    public boolean isGeoLocationEnabled()
    {
        return geoLocation;
    }

    public User(JSONObject jsonObj)
    {
        try
        {
            // log a copy without the session token
            JSONObject logged = new JSONObject(jsonObj.toString());
            // The copy is rebuilt from the string, so removing the key leaves jsonObj, and the
            // token read below, intact.
            logged.remove(JsonKeys.session_token.name());
            Log.d("LOGIN RESPONSE ", logged.toString(2));

            // Reading stops at the first missing or mistyped key and leaves that field and every
            // later one at its default; for example, without default_stream, update stays 0, token
            // stays null and geoLocation stays false.
            firstname = jsonObj.getString(JsonKeys.first_name.name());
            lastname = jsonObj.getString(JsonKeys.last_name.name());
            username = jsonObj.getString(JsonKeys.username.name());
            role = jsonObj.getInt(JsonKeys.role.name());
            id = jsonObj.getInt(JsonKeys.id.name());
            defaultStream = new Stream(jsonObj.getJSONObject(JsonKeys.default_stream.name()));
            update = jsonObj.getInt(JsonKeys.clientUpdate.name());
            token = jsonObj.getString(JsonKeys.session_token.name());
            // Only the value 1 enables geolocation; 0, 2 or any other integer gives false.
            geoLocation = jsonObj.getInt(JsonKeys.geoEnabled.name()) == 1;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            Log.d("Lanvarel PortalUser", e.getMessage());
        }
    }

    public void setPassword(String password)
    {
        this.password = password;
    }
}
