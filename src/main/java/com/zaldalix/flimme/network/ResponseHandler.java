/*
 * Callback pair that receives the raw JSONObject through handle on success, or a ResponseError on
 * failure.
 */
package com.zaldalix.flimme.network;

import com.zaldalix.flimme.errors.ResponseError;

import org.json.JSONObject;

public interface ResponseHandler
{
    void handle(JSONObject json);

    void onError(ResponseError error);
}
