/*
 * Carries a server error's code, message and i18n key, read from a JSON error body or supplied
 * directly, and logs itself under the caller's class name.
 */
package com.zaldalix.flimme.errors;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseError
{

    private final int code;
    private final String message;
    private final String i18n;

    public ResponseError(int code, String message, String i18n)
    {
        this.code = code;
        this.message = message;
        this.i18n = i18n;
    }

    public ResponseError(JSONObject errorResponse) throws JSONException
    {
        // A null body stands for a failed connection and becomes code 500 with a fixed message and
        // an empty i18n key.
        if (errorResponse != null)
        {
            this.code = errorResponse.getInt("code");
            this.message = errorResponse.getString("message");
            this.i18n = errorResponse.getString("i18n");
        }
        else
        {
            this.code = 500;
            this.message = "No Network Connection";
            this.i18n = "";
        }
    }

    public int getCode()
    {
        return code;
    }

    public String getMessage()
    {
        return message;
    }

    public String getI18n()
    {
        return i18n;
    }


    @Override
    public String toString()
    {
        return " RESPONSE_ERROR  [ " + code + " ]  - " + message;
    }

    public void log(Object clazz)
    {
        // Pass the calling instance, as in log(this); a Class object would log under the tag
        // Class.
        Log.d(clazz.getClass().getSimpleName(), toString());
    }
}
