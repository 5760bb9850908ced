/*
 * Holds the process-wide OkHttp client, base URL and default header map, all set once in the
 * static initializer when the class is first used. The headers carry the accept type, API version,
 * app id, an auth token from the logged-in user or stored preferences, and the current location.
 * request() copies the current headers into a fresh Request.Builder, so changes made through
 * updateAuthToken or addHeader reach builders created afterwards.
 */
package com.zenredor.util.webservice;

import com.zenredor.App;
import com.zenredor.util.Properties;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class Api {
    public static OkHttpClient okHttpClient;
    public static String url;
    public static HashMap<String, String> headers;

    static {
        headers = new HashMap<>();
        url = App.getInstance().WEBSERVICE_URL;
        okHttpClient = new OkHttpClient();

        headers.put("Accept", "application/json");
        headers.put("Version", "2.5");
        headers.put("X-AppId", Properties.getInstance().APP_ID);
        if (App.getInstance().hasUser()) {
            headers.put("X-Authorization", App.getInstance().getLoggedInUser().getAccessToken());
        } else if (App.getInstance().getSharedPrefs().contains("ACCESS_TOKEN")) {
            headers.put("X-Authorization", App.getInstance().getSharedPrefs().getString("ACCESS_TOKEN", null));
        }
        if (App.getInstance().getCurrentLocation() != null) {
            headers.put("Lat", String.valueOf(App.getInstance().getCurrentLocation().getLatitude()));
            headers.put("Lng", String.valueOf(App.getInstance().getCurrentLocation().getLongitude()));
        } else {
            headers.put("Lat", "0.0");
            headers.put("Lng", "0.0");
        }
    }

    /**
     * Only overwrites the token; when there is neither a user nor a stored token, any earlier
     * X-Authorization value stays in place.
     */
    public static void updateAuthToken() {
        if (App.getInstance().hasUser()) {
            headers.put("X-Authorization", App.getInstance().getLoggedInUser().getAccessToken());
        } else if (App.getInstance().getSharedPrefs().contains("ACCESS_TOKEN")) {
            headers.put("X-Authorization", App.getInstance().getSharedPrefs().getString("ACCESS_TOKEN", null));
        }
    }
    public static void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public static Request.Builder request() {
        Request.Builder request = new Request.Builder();
        for (Map.Entry<String, String> stringStringEntry : headers.entrySet()) {
            request.addHeader(stringStringEntry.getKey(), stringStringEntry.getValue());
        }
        return request;
    }
}
