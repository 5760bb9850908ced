/*
 * Adapts an OkHttp Callback to a GeoJsonApiCallback, turning the body text into T with the given
 * ApiCallbackParser. Transport errors pass straight through. Non-success statuses become
 * PellatroApiError with the status and body text, and parse failures become PellatroParseError.
 */
package io.pellatro.mapwizesdk.api;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;

public class GeoJsonCallbackHelper<T> implements Callback {

    private final GeoJsonApiCallback<T> callback;
    private final ApiCallbackParser<T> parser;
    /**
     * Chooses what a 304 revalidation delivers: the parsed body when true, or null through
     * onSuccess when false.
     */
    private final boolean parseOnNotModified;

    GeoJsonCallbackHelper(GeoJsonApiCallback<T> callback, ApiCallbackParser<T> parser, boolean parseOnNotModified) {
        this.callback = callback;
        this.parser = parser;
        this.parseOnNotModified = parseOnNotModified;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        callback.onFailure(e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (!response.isSuccessful()) {
            callback.onFailure(new PellatroApiError(response.code(), response.body().string()));
        } else {
            // A network response with code 304 means OkHttp's cache was revalidated, and the
            // response handed here carries the cached body. A response served from the cache alone
            // has no network response, so it takes the normal branch.
            if (response.networkResponse() != null && response.networkResponse().code() == 304) {
                if (parseOnNotModified) {
                    try {
                        T t = parser.parse(response.body().string());
                        callback.onSuccess(t);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse failures reach the caller only as PellatroParseError. The JSON
                        // detail goes to the stack trace alone.
                        callback.onFailure(new PellatroParseError());
                    }
                } else {
                    // The body is not read on this path, so it is closed here.
                    response.close();
                    callback.onSuccess(null);
                }
            } else {
                try {
                    T t = parser.parse(response.body().string());
                    callback.onSuccess(t);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailure(new PellatroParseError());
                }
            }
        }
    }

}
