/*
 * Builds and sends the SDK's venue HTTP requests. Each method assembles a URL from the
 * configuration's scheme, host, API path and key, adds request-specific path segments and query
 * parameters, then enqueues the call on the shared OkHttp client so it runs asynchronously. The
 * response goes to a GeoJsonCallbackHelper together with the parser for that endpoint and the
 * ignoreIfNotModified flag, and the helper reports to the caller's callback.
 */
package io.pellatro.mapwizesdk.api;

import androidx.annotation.NonNull;

import io.pellatro.mapwizesdk.core.PellatroConfiguration;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

class VenueApi {

    /**
     * One client per instance, obtained from PellatroApiFactory for this configuration and reused
     * by every request.
     */
    private OkHttpClient client;
    private PellatroConfiguration configuration;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    VenueApi(PellatroConfiguration configuration) {
        this.configuration = configuration;
        this.client = PellatroApiFactory.getOkHttpClient(configuration);
    }

    /**
     * Lists venues matching the filter; the API path is prepended directly, so a path of "v1/"
     * yields "v1/sdk/venues", which addPathSegments splits at each slash.
     */
    void getVenues(@NonNull ApiFilter filter, boolean ignoreIfNotModified, @NonNull GeoJsonApiCallback<VenuesResponse> callback) {
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
                .scheme(configuration.getServerScheme())
                .host(configuration.getServerHost())
                .addPathSegments(configuration.getServerApiPath() + "sdk/venues")
                .addQueryParameter("api_key", configuration.getApiKey());
        // The filter adds its own query parameters after api_key, so they share the same query
        // string.
        filter.appendQueryParameters(urlBuilder);

        // This request always carries max-age=0, whatever ignoreIfNotModified is; here the flag
        // only reaches the callback helper.
        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .addHeader("Cache-Control", "max-age=0")
                .build();

        client.newCall(request).enqueue(new GeoJsonCallbackHelper<>(callback, ResponseParser::parseVenues, ignoreIfNotModified));
    }

    /**
     * Fetches a venue as a raw JSONObject and sends no Cache-Control header. A venueId containing
     * a slash would be split into extra path segments by addPathSegments.
     */
    void getVenueJson(@NonNull String venueId, boolean ignoreIfNotModified, @NonNull GeoJsonApiCallback<JSONObject> callback) {
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder().scheme(configuration.getServerScheme())
                .host(configuration.getServerHost())
                .addPathSegments(configuration.getServerApiPath() + "sdk/venues/" + venueId)
                .addQueryParameter("api_key", configuration.getApiKey());

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();
        client.newCall(request).enqueue(new GeoJsonCallbackHelper<>(callback, Parser::parseJSONObject, ignoreIfNotModified));
    }

    /**
     * Raw-JSON form of getVenueContent; floor is sent with Double.toString, so floor 2 becomes
     * "2.0".
     */
    void getVenueContentJson(@NonNull String venueId, @NonNull String universeId, @NonNull Double floor, boolean ignoreIfNotModified, @NonNull GeoJsonApiCallback<JSONObject> callback) {
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder().scheme(configuration.getServerScheme())
                .host(configuration.getServerHost())
                .addPathSegments(configuration.getServerApiPath() + "sdk/venues/" + venueId + "/content")
                .addQueryParameter("api_key", configuration.getApiKey())
                .addQueryParameter("floor", floor.toString())
                .addQueryParameter("universeId", universeId);

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();
        client.newCall(request).enqueue(new GeoJsonCallbackHelper<>(callback, Parser::parseJSONObject, ignoreIfNotModified));
    }

    void getVenueMetadata(@NonNull String venueId, boolean ignoreIfNotModified, @NonNull GeoJsonApiCallback<VenueMetadataResponse> callback) {
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder().scheme(configuration.getServerScheme())
                .host(configuration.getServerHost())
                .addPathSegments(configuration.getServerApiPath() + "sdk/venues/" + venueId)
                .addQueryParameter("api_key", configuration.getApiKey());

        Request.Builder builder = new Request.Builder()
                .url(urlBuilder.build());
        // Revalidation is requested only when ignoreIfNotModified is false; with the flag set, no
        // Cache-Control header is sent.
        if (!ignoreIfNotModified) {
            builder.addHeader("Cache-Control", "max-age=0");
        }
        Request request = builder.build();
        client.newCall(request).enqueue(new GeoJsonCallbackHelper<>(callback, ResponseParser::parseVenueMetadata, ignoreIfNotModified));
    }

    void getVenueContent(@NonNull String venueId, @NonNull String universeId, @NonNull Double floor, boolean ignoreIfNotModified, @NonNull GeoJsonApiCallback<VenueContentResponse> callback) {
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder().scheme(configuration.getServerScheme())
                .host(configuration.getServerHost())
                .addPathSegments(configuration.getServerApiPath() + "sdk/venues/" + venueId + "/content")
                .addQueryParameter("api_key", configuration.getApiKey())
                .addQueryParameter("floor", floor.toString())
                .addQueryParameter("universeId", universeId);

        Request.Builder builder = new Request.Builder()
                .url(urlBuilder.build());
        // Same cache rule as getVenueMetadata: max-age=0 is added only when ignoreIfNotModified is
        // false.
        if (!ignoreIfNotModified) {
            builder.addHeader("Cache-Control", "max-age=0");
        }
        Request request = builder.build();
        client.newCall(request).enqueue(new GeoJsonCallbackHelper<>(callback, ResponseParser::parseVenueContent, ignoreIfNotModified));
    }
}
