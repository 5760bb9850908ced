package io.pellatro.mapwizesdk.api;

import org.json.JSONException;

/**
 * Turns the body text of a response into T.
 */
interface ApiCallbackParser<T> {

    T parse(String rawResponse) throws JSONException;
}
