/*
 * Wraps the remote backend's REST API behind one lazily created singleton that shares a single
 * asynchronous HTTP client. Public methods create the client on first use, build form or query
 * parameters, and send the request. Requests that identify the app also attach a JSON description
 * of the app and OS. Replies go to a ResponseHandler as raw JSON, or to an EventsResponseHandler
 * wrapped in Events; failures become a ResponseError built from the reply's "error" object. Login
 * and registration record the user and the logged-in flag, and putStream and getDefaultChannel
 * refuse to run until one of them has succeeded.
 */
package com.zaldalix.flimme.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zaldalix.flimme.activities.MainActivity;
import com.zaldalix.flimme.entities.Events;
import com.zaldalix.flimme.errors.ResponseError;
import com.zaldalix.flimme.streaming.StreamSettings;
import com.zaldalix.flimme.utils.ResponseCallback;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class flimmePortal {

    /**
     * Both base addresses end in a slash, so each request appends its relative path straight onto
     * them.
     */
    public static final String URI = "https://portal.example/backend/public/api/v2/";
    public static final String URI_DEV = "http://dev-portal.example/backend/public/api/v2/";

    /**
     * Every request reads this field when it builds its URL, so assigning URI_DEV here redirects
     * all later requests, including those from methods already set up.
     */
    public static String uri = URI;

    /**
     * Created on the first getInstance call and kept for the life of the process, so the client,
     * the user and the login flag are shared by every caller.
     */
    private static flimmePortal singleton;
    /**
     * Stays null until setupClient runs; most entry points check for null and create it, and
     * getChannelWithId relies on its caller having done so.
     */
    private AsyncHttpClient client = null;
    /**
     * Replaced by a new User, with the password attached, after each successful login or
     * registration; loginWithSavedData replays these credentials.
     */
    private User loggedInUser = null;
    /**
     * Set to true together with loggedInUser; getDefaultChannel and loginWithSavedData test it.
     */
    private boolean isLoggedIn = false;

    /**
     * Private so that instances come only from getInstance.
     */
    private flimmePortal() {}

    public User getLoggedInUser() {
        return loggedInUser;
    }

    public boolean isLoggedIn() {
        return isLoggedIn;
    }

    /**
     * The check and the assignment are not synchronized, so the first call is expected from a
     * single thread.
     */
    public static flimmePortal getInstance() {
        if (singleton == null)
            singleton = new flimmePortal();

        return singleton;
    }


    /**
     * Accepts the terms-of-service version given by the caller; the reply goes to handler
     * unchanged.
     */
    public void acceptTosVersion(Context context, int tosVersion, ResponseHandler handler) {
        if (client == null)
            setupClient();

        postAcceptTosVersion(context, tosVersion, handler);
    }

    /**
     * The password is sent exactly as given; only registration hashes it first.
     */
    public void loginWithEmail(Context context, String email, String passwd, ResponseHandler handler) {
        if(client == null)
            setupClient();

        postLoginWithEmail(context, email, passwd, handler);
    }

    public void reminderWithEmail(Context context, String email, ResponseHandler handler) {
        if(client == null)
            setupClient();

        postRemindWithEmail(context, email, handler);
    }

    public void checkUsername(String name, ResponseHandler handler) {
        if(client == null)
            setupClient();

        getUsernameAvailable(name, handler);
    }

    public void checkEmail(String email, ResponseHandler handler) {
        if(client == null)
            setupClient();

        getEmailAvailable(email, handler);
    }

    /**
     * The password is turned into a 64-character SHA-256 hex string before it is sent. The same
     * hash is later stored on loggedInUser, so loginWithSavedData replays the hash, not the typed
     * text.
     */
    public void registerWithEmail(Context context, String email, String passwd, String name, String newsletter, ResponseHandler handler) {
        if(client == null)
            setupClient();

        String hashPasswd = hashPassword(passwd);
        postRegisterWithEmail(context, email, hashPasswd, name, newsletter, handler);
    }

    /**
     * Does nothing, and never calls the handler, unless an earlier login or registration
     * succeeded. The stored username is sent in the "username" form field.
     */
    public void loginWithSavedData(Context context, ResponseHandler handler) {
        if(client == null)
            setupClient();

        if(isLoggedIn && loggedInUser != null) {
            postLoginWithEmail(context, loggedInUser.getUsername(), loggedInUser.getPassword(), handler);
        }
    }

    /**
     * Precondition: the client exists and a login has succeeded; otherwise it throws a
     * RuntimeException wrapping an IllegalStateException instead of queuing the request.
     */
    public void getDefaultChannel(ResponseHandler handler) {
        if(client == null || !isLoggedIn)
            throw new RuntimeException(new IllegalStateException());

        getChannelWithId("default", handler);
    }

    public void getNewPin(final ResponseHandler handler) {
        if (client == null)
            setupClient();

        // POST with no body; the JSON reply is passed to the handler unchanged.
        client.post(uri + "streams.json/", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);

                if (handler != null)
                    handler.handle(response);

            }

            @Override
            public void onFailure(Throwable t, JSONObject errorResponse) {
                super.onFailure(t, errorResponse);
                if (handler != null) {
                    try {
                        // The pattern repeated in every failure callback: a non-null reply must
                        // hold an "error" object, which becomes the ResponseError. With no reply,
                        // a ResponseError is built from null. If the reply lacks "error", the
                        // JSONException is only printed and the handler is never told.
                        handler.onError(new ResponseError(errorResponse != null ? errorResponse.getJSONObject("error") : null));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Pushes the current stream state, size, optional event tag and location to the stream
     * resource named by the stream's id. After a successful reply it updates the viewer count and
     * the last-put time, then runs the callback.
     */
    public void putStream(final StreamSettings _stream, final int state, String eventtag, final MainActivity activity , final ResponseCallback responseCallback ) {
        Log.d("put called: ",_stream.getServerUrl());

        // Throws without a logged-in user. If the client has never been created, the method
        // returns quietly and sends nothing.
        if(loggedInUser == null)
            throw new IllegalStateException("You need to login first.");
        if(client != null) {
            RequestParams params = new RequestParams();
            params.add("state" ,String.valueOf(state));
            params.add("width", String.valueOf(_stream.getWidth()));
            params.add("height", String.valueOf(_stream.getHeight()));
            // Null and empty tags are left out. Every "@" is removed, so "@party" is sent as
            // "party".
            if (eventtag != null && (!eventtag.isEmpty())) {
                params.add("eventtag", eventtag.replace("@",""));
            }
            System.out.println("EVENTTAG IM PUT :" + eventtag);
            StreamSettings.Location location = _stream.getLocation();
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            // Negative infinity in either coordinate marks an unknown location, and then neither
            // coordinate is sent.
            if(latitude != Double.NEGATIVE_INFINITY && longitude != Double.NEGATIVE_INFINITY) {
                params.add("latitude", String.valueOf(latitude));
                params.add("longitude", String.valueOf(longitude));
            }
            client.put(uri + "streams.json/" + _stream.getStream().getId(), params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // The viewer count arrives as a string and is parsed to an int.
                        _stream.setViewerCount(Integer.parseInt(response.getString("viewers")));
                        Log.d("response code:\n: ",response.toString(2));
                        // If "reported" is missing, the JSONException jumps to the catch, which
                        // sets the viewer count back to 0 even though "viewers" was read.
                        if(response.getInt("reported") == 1) activity.onStreamReported();
                        // For state 2 the count is forced to 0 whatever the server reported.
                        if( state == 2) {
                            _stream.setViewerCount(0);
                        }
                    } catch(JSONException e) {
                        e.printStackTrace();
                        _stream.setViewerCount(0);
                    }
                    // Runs on every successful reply, including ones where parsing failed, so the
                    // last-put time moves even when the viewer count was reset to 0.
                    _stream.setLastPut();
                    super.onSuccess(response);
                    if(responseCallback != null) responseCallback.callback();
                }
                @Override
                public void onFailure(Throwable e, JSONObject errorResponse) {
                    // On failure the error is only logged; responseCallback is not called and the
                    // last-put time is not updated.
                    super.onFailure(e, errorResponse);
                    Log.d("HASHTAG ERROR ", "" + e.getMessage());
                }
            });

        }
    }

    private void postAcceptTosVersion(Context ctx, final int tosVersion, final ResponseHandler handler) {
        PackageInfo packageInfo = null;
        try {
            // The app's own package info supplies the version name for the client description.
            packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the lookup fails, the method returns without sending anything and without calling
            // the handler.
            return;
        }


        RequestParams params = new RequestParams();
        params.add("version", String.valueOf(tosVersion));

        if(packageInfo != null) {
            // The same four-field client description is built in login, registration and reminder
            // requests, and it travels as a JSON string inside one form field.
            JSONObject clientInfo = new JSONObject();
            try {
                clientInfo.put("appName", "nanoStream");
                clientInfo.put("appVersion", packageInfo.versionName);
                clientInfo.put("osName","Android");
                clientInfo.put("osVersion",Build.VERSION.RELEASE);
                params.add("client", clientInfo.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                // A failure while building the description also abandons the request silently.
                return;
            }
        }

        client.post(uri + "portal/acceptToS", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);

                if(handler != null)
                    handler.handle(response);
            }

            @Override
            public void onFailure(Throwable t, JSONObject errorResponse) {
                super.onFailure(t, errorResponse);
                if(handler != null) {
                    try {
                        handler.onError(new ResponseError(errorResponse != null ? errorResponse.getJSONObject("error") : null));
                    } catch(JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Posts the credentials and, on a usable reply, records the user and the login flag before
     * notifying the handler. The reply's update status can show a notice, continue, or stop
     * without recording anything.
     */
    private void postLoginWithEmail(final Context ctx, final String email, final String passwd, final ResponseHandler handler) {

        PackageInfo packageInfo = null;
        try {
            packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }

        RequestParams params = new RequestParams();
        params.add("username", email);
        params.add("password", passwd);

        if(packageInfo != null) {
            JSONObject clientInfo = new JSONObject();
            try {
                clientInfo.put("appName","nanoStream");
                clientInfo.put("appVersion", packageInfo.versionName);
                clientInfo.put("osName","Android");
                clientInfo.put("osVersion",Build.VERSION.RELEASE);
                params.add("client", clientInfo.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }

        client.post(uri + "portal/login", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    Log.d("response code:\n: ",response.toString(2));
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                try {
                    // The integer "clientUpdate" selects the update case; a missing key goes to
                    // the JSONException catch, so no user is recorded and the handler is not
                    // called.
                    UpdateEnumeration update = UpdateEnumeration.byOrdinal(response.getInt("clientUpdate"));
                    switch (update) {
                        case UPDATE_AVAILABLE:
                            // There is no break here, so after the toast, control falls into
                            // NO_UPDATE and the login continues as normal.
                            Toast.makeText(ctx, "An update for flimme is available! \r\nGet it from the Google Play Store or contact us.", Toast.LENGTH_LONG).show();
                        case NO_UPDATE:
                            //login was successful... continue normally
                            break;
                        // Returns before the user is stored and before the handler runs, so the
                        // caller receives no callback for this outcome.
                        case UPDATE_NEEDED:
                            //update required, stop here
                            return;
                        default:
                            // Any other update value throws from inside the response callback
                            // instead of reaching the handler.
                            throw new RuntimeException(new IllegalStateException("invalid logging in state"));
                    }

                    loggedInUser = new User(response);
                    // The password kept is the one passed to this method, so a later
                    // loginWithSavedData can post it again.
                    loggedInUser.setPassword(passwd);
                    isLoggedIn = true;

                    if(handler != null)
                        handler.handle(response);
                } catch( JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, JSONObject errorResponse) {
                super.onFailure(t, errorResponse);
                if(handler != null) {
                    // With no reply body, the handler receives a fixed ResponseError with code
                    // 500, unlike the other failure callbacks, which build one from null.
                    if (errorResponse != null) {
                        try {

                            handler.onError(new ResponseError(errorResponse != null ? errorResponse.getJSONObject("error") : null));
                        } catch(JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        handler.onError(new ResponseError(500, "bad network connection", "bnc"));
                    }
                }
            }
        });
    }

    private void getEmailAvailable(String email, final ResponseHandler handler) {
        if(client == null)
            setupClient();

        // The address is percent-encoded so that characters such as "@", "/" or spaces stay within
        // one path segment.
        client.get(uri + "portal/checkMail/" + encode(email), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                Log.e("EMAIL CHECK RESPONSE", response.toString());
                if(handler != null) {
                    handler.handle(response);
                }
            }

            @Override
            public void onFailure(Throwable t, JSONObject errorResponse) {
                super.onFailure(t, errorResponse);
                if (handler != null) {
                    try {
                        handler.onError(new ResponseError(errorResponse != null ? errorResponse.getJSONObject("error") : null));
                    } catch(JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    
    /**
     * Public and identical in effect to checkUsername, which only delegates here.
     */
    public void getUsernameAvailable(String name, final ResponseHandler handler) {
        if(client == null)
            setupClient();

        client.get(uri + "portal/checkUser/" + encode(name), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                Log.e("USERNAME CHECK RESPONSE", response.toString());
                if(handler != null) {
                    handler.handle(response);
                }
            }

            @Override
            public void onFailure(Throwable t, JSONObject errorResponse) {
                super.onFailure(t, errorResponse);
                if (handler != null) {
                    try {
                        handler.onError(new ResponseError(errorResponse != null ? errorResponse.getJSONObject("error") : null));
                    } catch(JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    
    public void getEventsById(final String id, final EventsResponseHandler handler) {
        if (client == null)
            setupClient();

        // The id is appended to the path without encoding, so it must already be safe to use in a
        // URL.
        client.get(uri + "events.json/" + id, new JsonHttpResponseHandler(){
            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
                if (handler != null) {
                    try {
                        handler.onError(new ResponseError(errorResponse != null ? errorResponse.getJSONObject("error") : null));
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if(handler != null) {
                    try {
                        System.out.println("resp:" + response);
                        handler.onSuccess(new Events(response));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Only defers to the library's default handling of the raw bytes.
                super.onSuccess(statusCode, headers, responseBody);
            }
        });

    }
    public void getEventsByFilter(String filter, final EventsResponseHandler handler) {
        // Defaults to the first 20 events, newest id first: number 20, offset 0, sort column
        // "events.id", order "DESC".
        getEventsByFilter(filter, 20, 0, "events.id", "DESC", handler);
    }
    public void getEventsByFilter(String filter, int number, int offset, String sort_n, String sort_t, final EventsResponseHandler handler) {
        if(client == null)
            setupClient();

        RequestParams params = new RequestParams();
        params.add("number", String.valueOf(number));
        params.add("offset", String.valueOf(offset));
        params.add("sort_n", sort_n);
        params.add("sort_t", sort_t);
        params.add("longitude", "0");
        params.add("latitude", "0");

        // The filter is encoded into the query string and the paging, sort and zero-coordinate
        // fields are sent as request parameters.
        client.get(uri + "events?filter=" + encode(filter), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONArray response) {
                super.onSuccess(statusCode, response);
                if(handler != null) {
                    try {
                        handler.onSuccess(new Events(response));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
                if (handler != null) {
                    try {
                        handler.onError(new ResponseError(errorResponse != null ? errorResponse.getJSONObject("error") : null));
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });


    }

    public void getEventsByLocation(double latitude, double longitude, final EventsResponseHandler handler ) {
        // Uses the same defaults as the filter overload: 20 events from offset 0, sorted by
        // "events.id" descending.
        getEventsByLocation(latitude, longitude, 20, 0, "events.id", "DESC", handler );
    }

    public void getEventsByLocation(double latitude, double longitude, int number, int offset, String sort_n, String sort_t, final EventsResponseHandler handler) {
        if(client == null)
            setupClient();

        // The coordinates are written into the query string through Java's default
        // double-to-string conversion, for example 48.1 and 11.5 give
        // "latitude=48.1&longitude=11.5".
        client.get(uri + "events.json?&latitude="+latitude+"&longitude="+longitude, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONArray response) {
                super.onSuccess(statusCode, response);
                if(handler != null) {
                    try {
                        handler.onSuccess(new Events(response));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
                if (handler != null) {
                    try {
                        handler.onError(new ResponseError(errorResponse != null ? errorResponse.getJSONObject("error") : null));
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }
    
    public void getEventsByIdentity(final EventsResponseHandler handler) {
        if(client == null )
            setupClient();

        // The path carries no user id; which user's events come back depends on the server's view
        // of the current session.
        client.get(uri + "users.json/me/events", new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, JSONArray response) {
                super.onSuccess(statusCode, response);
                if(handler != null) {
                    try {
                        handler.onSuccess(new Events(response));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
                if (handler != null) {
                    try {
                        handler.onError(new ResponseError(errorResponse != null ? errorResponse.getJSONObject("error") : null));
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }
    
    
    /**
     * Sends the paging and sort fields; both coordinate fields are sent as the string "0".
     */
    public void getEvents(int number, int offset, String sort_n, String sort_t, float longitude, float latitude, final EventsResponseHandler handler)  {

        if(client == null)
            setupClient();

        RequestParams params = new RequestParams();
        params.add("number", String.valueOf(number));
        params.add("offset", String.valueOf(offset));
        params.add("sort_n", sort_n);
        params.add("sort_t", sort_t);
        params.add("longitude", "0");
        params.add("latitude", "0");
System.out.println(uri + "events/");
        client.get(uri+"events", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONArray response) {
                super.onSuccess(statusCode, response);
                if(handler != null) {
                    try {
                        handler.onSuccess(new Events(response));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
                if (handler != null) {
                    try {
                        handler.onError(new ResponseError(errorResponse != null ? errorResponse.getJSONObject("error") : null));
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Posts the registration with the already hashed password. A successful reply goes through the
     * same update-status switch as login and then records the new user as logged in.
     */
    private void postRegisterWithEmail(final Context ctx, final String email, final String passwd, final String name, final String newsletter, final ResponseHandler handler) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }

        RequestParams params = new RequestParams();
        params.add("username", name);
        params.add("password", passwd);
        params.add("email", email);
        params.add("newsletter", newsletter);

        if(packageInfo != null) {
            JSONObject clientInfo = new JSONObject();
            try {
                clientInfo.put("appName", "nanoStream");
                clientInfo.put("appVersion", packageInfo.versionName);
                clientInfo.put("osName","Android");
                clientInfo.put("osVersion",Build.VERSION.RELEASE);
                params.add("client", clientInfo.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }

        client.post(uri + "portal/register", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                // The string and byte overrides only defer to the library so that JSON replies
                // still reach the object callback below.
                super.onSuccess(statusCode, headers, responseBody);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);

                try {
                UpdateEnumeration update = UpdateEnumeration.byOrdinal(response.getInt("clientUpdate"));
                switch (update) {
                    case UPDATE_AVAILABLE:
                        // As in login, the available-update case shows the toast and falls through
                        // to continue the registration.
                        Toast.makeText(ctx, "An update for flimme is available! \r\nGet it from the Google Play Store or contact us.", Toast.LENGTH_LONG).show();
                    case NO_UPDATE:
                        //registration was successful... continue normally
                        break;
                    case UPDATE_NEEDED:
                        //update required, stop here
                        return;
                    default:
                        throw new RuntimeException(new IllegalStateException("invalid register state exception"));
                }


            loggedInUser = new User(response);
            // Stores the hashed password received from registerWithEmail, not the original text.
            loggedInUser.setPassword(passwd);
            isLoggedIn = true;

            if(handler != null)
                handler.handle(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable t, JSONObject errorResponse) {
            super.onFailure(t, errorResponse);
            if(handler != null) {
                try {
                    handler.onError(new ResponseError(errorResponse != null ? errorResponse.getJSONObject("error") : null));
                } catch(JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    });
}

/**
 * Asks the server to send a reminder for the given address; the reply is passed to the handler
 * unchanged.
 */
private void postRemindWithEmail(Context ctx, final String email, final ResponseHandler handler){
    PackageInfo packageInfo = null;
    try {
        packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),0);
    } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
        return;
    }

    RequestParams params = new RequestParams();
    // The address is sent in the "username" field, matching the field used by login.
    params.add("username", email);

    if(packageInfo != null) {
        JSONObject clientInfo = new JSONObject();
        try {
            clientInfo.put("appName", "nanoStream");
            clientInfo.put("appVersion", packageInfo.versionName);
            clientInfo.put("osName","Android");
            clientInfo.put("osVersion",Build.VERSION.RELEASE);
            params.add("client", clientInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
    }

    client.post(uri + "portal/request", params, new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(JSONObject response) {
            super.onSuccess(response);
        if(handler != null)
            handler.handle(response);
        }

        @Override
        public void onFailure(Throwable t, JSONObject errorResponse) {
            super.onFailure(t, errorResponse);
            if (handler != null) {
                try {
                    handler.onError(new ResponseError(errorResponse != null ? errorResponse.getJSONObject("error") : null));
                } catch(JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        @Override
        public void onFailure(Throwable e, JSONArray errorResponse) {
            super.onFailure(e, errorResponse);
            Log.d("REQUEST REGISTER", " ERROR");
        }
    });


}
    /**
     * Reads the current session from the server and passes the reply to the handler unchanged.
     */
    public void getSession(final ResponseHandler handler) {
        if (client == null)
            setupClient();

        client.get(uri + "portal/session", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                Log.e("SESSION RESPONSE", response.toString());
                if (handler != null) {
                    handler.handle(response);
                }
            }

            @Override
            public void onFailure(Throwable t, JSONObject errorResponse) {
                super.onFailure(t, errorResponse);
                if (handler != null) {
                    try {
                        handler.onError(new ResponseError(errorResponse != null ? errorResponse.getJSONObject("error") : null));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void getChannelWithId(String channelID, final ResponseHandler handler){
        // Does not create the client itself; its only caller, getDefaultChannel, throws first when
        // the client is null.
        client.get(uri + "channels/" + channelID, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(Throwable t, JSONObject errorResponse) {
                super.onFailure(t, errorResponse);
                if(handler != null) {
                    try {
                        handler.onError(new ResponseError(errorResponse != null ? errorResponse.getJSONObject("error") : null));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                Log.d("RESPONSE", response.toString());
                if(handler != null)
                    handler.handle(response);
            }
        });
    }

    /**
     * Produces lowercase hex of the SHA-256 digest of the password's bytes in the platform default
     * charset; a missing algorithm becomes an unchecked exception.
     */
    private String hashPassword(String passwd) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        // Clears any earlier input so that the digest covers only this password.
        md.reset();
        byte[] data = md.digest(passwd.getBytes());
        // SHA-256 gives 32 bytes, so the format is "%064x". BigInteger(1, data) reads the bytes as
        // a positive number, and zero padding keeps leading zero bytes, so a digest starting 0x00
        // 0x1f still yields 64 characters beginning "001f".
        return String.format("%0"+(data.length*2)+"x", new BigInteger(1, data));
    }

    // Percent-encodes a value for use in a URL path segment or query; null stays null
    private static String encode(String value) {
        if (value == null)
            return null;
        try {
            // URLEncoder turns spaces into "+" and a literal "+" into "%2B", so this replace only
            // affects spaces: "a b+c" becomes "a+b%2Bc" and then "a%20b%2Bc".
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available on Java, so this fallback of the raw value is not reached
            // in practice.
            return value;
        }
    }

    private void setupClient() {
        // Replaces any existing client; callers invoke it only while the field is null, so one
        // client serves all requests.
        client = new AsyncHttpClient();
    }

    public void resendActivation(Context context, String email, ResponseHandler handler)
    {
        // Logs the address before anything else, so a null email reaches Log.d first.
        Log.d("RESEND ACTIVATION TO",email);
        // The client is set up inside postResendEmailActivation, not here.
        postResendEmailActivation(context,email,handler);
    }

    private void postResendEmailActivation(Context context, final String email, final ResponseHandler handler)
    {
        if(client == null)
            setupClient();

        RequestParams params = new RequestParams();
        // The address travels in the "name" field for this endpoint, unlike the "username" field
        // used by login and reminder.
        params.add("name", email);

        client.post(uri + "portal/sendVerification", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);

                Log.d("RESPONSE", response.toString());
                if(handler != null)
                    handler.handle(response);
            }

            @Override
            public void onFailure(Throwable t, JSONObject errorResponse) {
                super.onFailure(t, errorResponse);
                if(handler != null) {
                    try {
                        handler.onError(new ResponseError(errorResponse != null ? errorResponse.getJSONObject("error") : null));
                    } catch(JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * A single-method callback type for stream reports; putStream itself calls onStreamReported on
     * the MainActivity it is given.
     */
    public interface OnStreamReportedListener{
        void onStreamReported();
    }
}
