/*
 * Turns OkHttp's answer into a single ApiCallback outcome. A network IOException goes to onFailure
 * as it is, and a non-2xx status becomes a PellatroApiError with the code and the body. A body the
 * parser cannot read becomes a PellatroParseError; otherwise the parsed result goes to onSuccess.
 */
package io.pellatro.mapwizesdk.api;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;

/**
 * Adapts an OkHttp callback to an ApiCallback, using the parser to turn the body text into T.
 */
class ApiCallbackHelper<T> implements Callback {

    private final ApiCallback<T> callback;
    private final ApiCallbackParser<T> parser;

    ApiCallbackHelper(ApiCallback<T> callback, ApiCallbackParser<T> parser) {
        this.callback = callback;
        this.parser = parser;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        callback.onFailure(e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read before the status check so that an error can carry its text; string()
        // can be called only once.
        String body = response.body().string();
        if (!response.isSuccessful()) {
            callback.onFailure(new PellatroApiError(response.code(), body));
            return;
        }
        T result;
        try {
            result = parser.parse(body);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFailure(new PellatroParseError());
            return;
        }
        callback.onSuccess(result);
    }
}
