/*
 * Callback pair for an events request: onSuccess receives the parsed Events map, and onError
 * receives a ResponseError.
 */
package com.zaldalix.flimme.network;

import com.zaldalix.flimme.entities.Events;
import com.zaldalix.flimme.errors.ResponseError;

public interface EventsResponseHandler
{
    void onSuccess(Events events);

    void onError(ResponseError error);
}
