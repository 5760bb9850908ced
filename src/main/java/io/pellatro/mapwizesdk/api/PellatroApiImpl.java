/*
 * Sends asynchronous HTTP requests to a map content REST service through OkHttp and reports each
 * outcome through an ApiCallback. Every request method reads the scheme, host, API path and API
 * key from the shared configuration, builds the URL, and enqueues the call on the one client
 * created with the object. ApiCallbackHelper pairs the caller's callback with a Parser function
 * that turns the response body into the result type. Lookups by alias or name run the matching
 * filtered list request and pass on only the first match. Venue place content arrives in pages,
 * and each "next" link is followed in turn until none is left.
 */
package io.pellatro.mapwizesdk.api;

import android.util.Log;

import androidx.annotation.NonNull;

import io.pellatro.mapwizesdk.core.PellatroConfiguration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Package-private implementation of PellatroApi, so callers outside this package reach it only
 * through the interface. None of its methods return a value: each one validates its input, builds
 * a request, enqueues it and returns before any response arrives.
 */
class PellatroApiImpl implements PellatroApi {

    /**
     * Content type for every POST body sent from here. The utf-8 charset makes RequestBody.create
     * encode the JSON string as UTF-8 bytes.
     */
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Read again on every request for the scheme, host, API path and API key, rather than copied
     * into fields at construction.
     */
    private PellatroConfiguration configuration;
    /**
     * Obtained once from the factory and shared by every call this object makes, so that client's
     * dispatcher, connection pool and interceptors apply to all requests here.
     */
    private OkHttpClient httpClient;

    PellatroApiImpl(PellatroConfiguration configuration) {
        this.configuration = configuration;
        // The client comes from the same configuration, so any client-level settings the factory
        // derives from it are fixed at this point.
        this.httpClient = PellatroApiFactory.getOkHttpClient(configuration);
    }

    private static Boolean parseAccess(String rawResponse) throws JSONException {
        return true;
    }

    private static Boolean parseSignin(String rawResponse) throws JSONException {
        return true;
    }

    private static Boolean parseSignout(String rawResponse) throws JSONException {
        return true;
    }

    @Override
    public void getAccess(@NonNull String key, @NonNull final ApiCallback<Boolean> callback) {
        // An empty key fails at once, on the caller's thread, before anything is enqueued. A null
        // key throws NullPointerException at length(), because @NonNull is not checked at run
        // time.
        if (key.length() == 0) {
            callback.onFailure(new IllegalArgumentException("Access key should not be empty"));
            return;
        }
        // addPathSegments splits its argument on '/', so the concatenation needs an API path that
        // is empty or ends in a slash. For example, "v1/" + "access/" + "abc" gives
        // /v1/access/abc, while "v1" would give /v1access/abc. A key that contains '/' becomes
        // extra path segments.
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
                .scheme(configuration.getServerScheme())
                .host(configuration.getServerHost())
                .addPathSegments(configuration.getServerApiPath() + "access/" + key)
                .addQueryParameter("api_key", configuration.getApiKey());

        // With no method set on the builder, the request is a GET.
        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();

        // enqueue runs the call on OkHttp's dispatcher and returns at once. The result reaches the
        // callback later, through ApiCallbackHelper.
        Call call = httpClient.newCall(request);
        // The static parseAccess turns the raw response body into the Boolean the callback
        // receives.
        call.enqueue(new ApiCallbackHelper<>(callback, PellatroApiImpl::parseAccess));
    }

    @Override
    public void getAccessibleUniversesForVenue(@NonNull String venueId, @NonNull final ApiCallback<List<Universe>> callback) {
        // Same empty-input rule as the other id lookups: a failure is reported synchronously and
        // no request is made.
        if (venueId.length() == 0) {
            callback.onFailure(new IllegalArgumentException("Id should not be empty"));
            return;
        }
        // expand=true is added only for this venue-scoped universe list. The response goes through
        // the same parseUniverses as the filtered getUniverses.
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
                .scheme(configuration.getServerScheme())
                .host(configuration.getServerHost())
                .addPathSegments(configuration.getServerApiPath() + "venues/" + venueId + "/universes")
                .addQueryParameter("api_key", configuration.getApiKey())
                .addQueryParameter("expand", "true");

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();

        Call call = httpClient.newCall(request);
        call.enqueue(new ApiCallbackHelper<>(callback, Parser::parseUniverses));
    }

    @Override
    public void getDirection(@NonNull DirectionPoint from, @NonNull DirectionPoint toPoint, boolean isAccessible,
                             @NonNull final ApiCallback<Direction> callback) {
        // The request object takes each endpoint through toDirectionWrapper. The single
        // destination goes into a one-element list, so the serializer always receives a "to" list,
        // just as in the multi-destination overloads.
        DirectionRequestObject directionRequestObject = new DirectionRequestObject();
        directionRequestObject.setFrom(from.toDirectionWrapper());
        DirectionPointWrapper to = toPoint.toDirectionWrapper();
        List<DirectionPointWrapper> toList = new ArrayList<>();
        toList.add(to);
        directionRequestObject.setTo(toList);
        directionRequestObject.setAccessible(isAccessible);

        // Direction requests carry their parameters in a JSON body, so only api_key goes into the
        // query string.
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
                .scheme(configuration.getServerScheme())
                .host(configuration.getServerHost())
                .addPathSegments(configuration.getServerApiPath() + "directions")
                .addQueryParameter("api_key", configuration.getApiKey());

        // Starts as null only so it can be assigned inside the try. The catch returns, so post()
        // never receives null.
        RequestBody requestBody = null;
        try {
            // The request object is serialized before anything is sent. A JSONException is
            // reported as a PellatroApiError with code 400 built here, not as a server response,
            // and no call is made.
            requestBody = RequestBody.create(JSON_MEDIA_TYPE, DirectionRequestSerializer.serializeDirectionRequest(directionRequestObject).toString());
        } catch (JSONException e) {
            callback.onFailure(new PellatroApiError(400, "Serialization error"));
            return;
        }

        // post() switches the request to POST and attaches the JSON body.
        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .post(requestBody)
                .build();

        Call call = httpClient.newCall(request);
        call.enqueue(new ApiCallbackHelper<>(callback, Parser::parseDirection));
    }

    @Override
    public void getDistances(@NonNull DirectionPoint from, @NonNull List<? extends DirectionPoint> toPoints, boolean isAccessible, boolean ignoreMultifloorTransitionCost, @NonNull final ApiCallback<DistanceResponse> callback) {
        // Distances use the same request object as directions, but every destination is converted
        // in list order, and the result is parsed as a DistanceResponse.
        DirectionRequestObject directionRequestObject = new DirectionRequestObject();
        directionRequestObject.setFrom(from.toDirectionWrapper());
        List<DirectionPointWrapper> toList = new ArrayList<>();
        // An empty toPoints list is not rejected here. It is serialized as an empty destination
        // list and sent as is.
        for (DirectionPoint directionPoint : toPoints) {
            toList.add(directionPoint.toDirectionWrapper());
        }
        directionRequestObject.setTo(toList);
        directionRequestObject.setAccessible(isAccessible);
        // ignoreMultifloorTransitionCost is passed through ignoreFlag. This is the only request
        // here that sets it.
        directionRequestObject.ignoreFlag(ignoreMultifloorTransitionCost);
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
                .scheme(configuration.getServerScheme())
                .host(configuration.getServerHost())
                .addPathSegments(configuration.getServerApiPath() + "distances")
                .addQueryParameter("api_key", configuration.getApiKey());

        RequestBody requestBody = null;
        try {
            requestBody = RequestBody.create(JSON_MEDIA_TYPE, DirectionRequestSerializer.serializeDirectionRequest(directionRequestObject).toString());
        } catch (JSONException e) {
            callback.onFailure(new PellatroApiError(400, "Serialization error"));
            return;
        }

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .post(requestBody)
                .build();

        Call call = httpClient.newCall(request);
        call.enqueue(new ApiCallbackHelper<>(callback, Parser::parseDistanceResponse));
    }

    @Override
    public void getLayer(@NonNull String layerId, @NonNull final ApiCallback<Layer> callback) {
        // Empty layer ids fail synchronously, like the other id lookups.
        if (layerId.length() == 0) {
            callback.onFailure(new IllegalArgumentException("Id should not be empty"));
            return;
        }
        // The id is joined straight into the path, for example "layers/" + "L1" giving
        // .../layers/L1.
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
                .scheme(configuration.getServerScheme())
                .host(configuration.getServerHost())
                .addPathSegments(configuration.getServerApiPath() + "layers/" + layerId)
                .addQueryParameter("api_key", configuration.getApiKey());

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();

        Call call = httpClient.newCall(request);
        call.enqueue(new ApiCallbackHelper<>(callback, Parser::parseLayer));
    }

    @Override
    public void getLayerWithAlias(@NonNull final String alias, @NonNull Venue venue, @NonNull final ApiCallback<Layer> callback) {
        if (alias.length() == 0) {
            callback.onFailure(new IllegalArgumentException("Alias should not be empty"));
            return;
        }
        // The filter pairs the alias with the venue's id, so the match is confined to that venue.
        // venue.getId() is read now, when the filter is built.
        ApiFilter apiFilter = new ApiFilter.Builder()
                .alias(alias)
                .venueId(venue.getId())
                .build();
        // This delegates to getLayers and adapts its list callback to the single-layer callback
        // the caller gave.
        getLayers(apiFilter, new ApiCallback<List<Layer>>() {
            @Override
            public void onSuccess(@NonNull List<Layer> result) {
                // Only the first element is used. If the server returns layers A and B in that
                // order, the caller gets A, and any further matches are dropped.
                if (result.size() > 0) {
                    callback.onSuccess(result.get(0));
                } else {
                    // An empty result list is turned into a 404 error built here, so "no match"
                    // reaches the caller as a failure rather than as a null success.
                    callback.onFailure(new PellatroApiError(404, "Object not found"));
                }
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                // Network and parse failures from the list request pass through unchanged.
                callback.onFailure(t);
            }
        });
    }

    @Override
    public void getLayerWithName(@NonNull final String name, @NonNull Venue venue, @NonNull final ApiCallback<Layer> callback) {
        // Same flow as getLayerWithAlias, except the filter matches on name instead of alias.
        if (name.length() == 0) {
            callback.onFailure(new IllegalArgumentException("Name should not be empty"));
            return;
        }
        ApiFilter apiFilter = new ApiFilter.Builder()
                .name(name)
                .venueId(venue.getId())
                .build();

        // The first layer in the server's order wins; an empty list becomes the local 404.
        getLayers(apiFilter, new ApiCallback<List<Layer>>() {
            @Override
            public void onSuccess(@NonNull List<Layer> result) {
                if (result.size() > 0) {
                    callback.onSuccess(result.get(0));
                } else {
                    callback.onFailure(new PellatroApiError(404, "Object not found"));
                }
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                callback.onFailure(t);
            }
        });
    }

    @Override
    public void getLayers(@NonNull ApiFilter apiFilter, @NonNull final ApiCallback<List<Layer>> callback) {
        // This is the list endpoint that both the alias and the name lookups for layers run
        // through.
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
                .scheme(configuration.getServerScheme())
                .host(configuration.getServerHost())
                .addPathSegments(configuration.getServerApiPath() + "layers")
                .addQueryParameter("api_key", configuration.getApiKey());

        // Filter parameters are appended after api_key and before build(), because the HttpUrl
        // made by build() is immutable and cannot take more parameters.
        apiFilter.appendQueryParameters(urlBuilder);

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();

        Call call = httpClient.newCall(request);
        call.enqueue(new ApiCallbackHelper<>(callback, Parser::parseLayers));
    }

    @Override
    public void getMainFromsForVenue(@NonNull String venueId, @NonNull final ApiCallback<List<Place>> callback) {
        // An empty venue id fails synchronously.
        if (venueId.length() == 0) {
            callback.onFailure(new IllegalArgumentException("Id should not be empty"));
            return;
        }
        // The path is venues/{venueId}/mainFroms. The response is parsed with the same parsePlaces
        // used by getPlaces, so the result is a list of Place.
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
                .scheme(configuration.getServerScheme())
                .host(configuration.getServerHost())
                .addPathSegments(configuration.getServerApiPath() + "venues/" + venueId + "/mainFroms")
                .addQueryParameter("api_key", configuration.getApiKey());

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();

        Call call = httpClient.newCall(request);
        call.enqueue(new ApiCallbackHelper<>(callback, Parser::parsePlaces));
    }

    @Override
    public void getMainSearchesForVenue(@NonNull String venueId, @NonNull final ApiCallback<List<PellatroObject>> callback) {
        if (venueId.length() == 0) {
            callback.onFailure(new IllegalArgumentException("Id should not be empty"));
            return;
        }
        // Same venue-scoped pattern, at venues/{venueId}/mainSearches.
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
                .scheme(configuration.getServerScheme())
                .host(configuration.getServerHost())
                .addPathSegments(configuration.getServerApiPath() + "venues/" + venueId + "/mainSearches")
                .addQueryParameter("api_key", configuration.getApiKey());

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();

        Call call = httpClient.newCall(request);
        // parsePellatroObject yields a list typed by the base class, so the list may hold entries
        // of different object types.
        call.enqueue(new ApiCallbackHelper<>(callback, Parser::parsePellatroObject));
    }

    @Override
    public void getParsedUrlObject(@NonNull String url, @NonNull final ApiCallback<ParsedUrlObject> callback) {
        // The URL to parse travels in the POST body, not in the query string, so only api_key is
        // added here.
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
                .scheme(configuration.getServerScheme())
                .host(configuration.getServerHost())
                .addPathSegments(configuration.getServerApiPath() + "parse-url")
                .addQueryParameter("api_key", configuration.getApiKey());

        // accumulate on a fresh JSONObject puts the value directly, because the key is not there
        // yet. A url of "x" gives the body {"url":"x"}, not an array.
        JSONObject postdata = new JSONObject();
        try {
            postdata.accumulate("url", url);
            // Building the body, the request and the enqueue inside the try means nothing is sent
            // if accumulate throws.
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, postdata.toString());

            Request request = new Request.Builder()
                    .url(urlBuilder.build())
                    .post(body)
                    .build();

            Call call = httpClient.newCall(request);
            call.enqueue(new ApiCallbackHelper<>(callback, Parser::parseUrlObject));
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFailure(e.getCause());
        }
    }

    @Override
    public void getPlace(@NonNull String placeId, @NonNull final ApiCallback<Place> callback) {
        // An empty place id fails synchronously.
        if (placeId.length() == 0) {
            callback.onFailure(new IllegalArgumentException("Id should not be empty"));
            return;
        }
        // The path is places/{placeId}, parsed by parsePlace into a single Place.
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
                .scheme(configuration.getServerScheme())
                .host(configuration.getServerHost())
                .addPathSegments(configuration.getServerApiPath() + "places/" + placeId)
                .addQueryParameter("api_key", configuration.getApiKey());

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();

        Call call = httpClient.newCall(request);
        call.enqueue(new ApiCallbackHelper<>(callback, Parser::parsePlace));
    }

    @Override
    public void getPlaceWithAlias(@NonNull final String alias, @NonNull Venue venue, @NonNull final ApiCallback<Place> callback) {
        if (alias.length() == 0) {
            callback.onFailure(new IllegalArgumentException("Alias should not be empty"));
            return;
        }
        // The filter is scoped to the venue, as in the layer lookup, and is run through getPlaces.
        ApiFilter apiFilter = new ApiFilter.Builder()
                .alias(alias)
                .venueId(venue.getId())
                .build();

        getPlaces(apiFilter, new ApiCallback<List<Place>>() {
            @Override
            public void onSuccess(@NonNull List<Place> result) {
                // The first place in the response order is chosen. Two matches P1 then P2 yield
                // P1.
                if (result.size() > 0) {
                    callback.onSuccess(result.get(0));
                } else {
                    // No matching place becomes the same local 404 used by every alias and name
                    // lookup.
                    callback.onFailure(new PellatroApiError(404, "Object not found"));
                }
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                callback.onFailure(t);
            }
        });
    }

    @Override
    public void getPlaceWithName(@NonNull final String name, @NonNull Venue venue, @NonNull final ApiCallback<Place> callback) {
        // The name variant: an empty name fails at once, and otherwise the flow matches
        // getPlaceWithAlias.
        if (name.length() == 0) {
            callback.onFailure(new IllegalArgumentException("Name should not be empty"));
            return;
        }
        ApiFilter apiFilter = new ApiFilter.Builder()
                .name(name)
                .venueId(venue.getId())
                .build();

        getPlaces(apiFilter, new ApiCallback<List<Place>>() {
            @Override
            public void onSuccess(@NonNull List<Place> result) {
                // Only the first match is passed on; an empty list gives the 404 below.
                if (result.size() > 0) {
                    callback.onSuccess(result.get(0));
                } else {
                    callback.onFailure(new PellatroApiError(404, "Object not found"));
                }
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                callback.onFailure(t);
            }
        });
    }

    @Override
    public void getPlacelist(@NonNull String placeListId, @NonNull final ApiCallback<Placelist> callback) {
        // An empty placelist id fails synchronously.
        if (placeListId.length() == 0) {
            callback.onFailure(new IllegalArgumentException("Id should not be empty"));
            return;
        }
        // The resource name is "placeLists", with a capital L in the path.
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
                .scheme(configuration.getServerScheme())
                .host(configuration.getServerHost())
                .addPathSegments(configuration.getServerApiPath() + "placeLists/" + placeListId)
                .addQueryParameter("api_key", configuration.getApiKey());

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();

        Call call = httpClient.newCall(request);
        call.enqueue(new ApiCallbackHelper<>(callback, Parser::parsePlacelist));
    }

    @Override
    public void getPlacelistWithAlias(@NonNull final String alias, @NonNull Venue venue, @NonNull final ApiCallback<Placelist> callback) {
        if (alias.length() == 0) {
            callback.onFailure(new IllegalArgumentException("Alias should not be empty"));
            return;
        }
        // Placelist alias lookup, scoped to the venue and run through getPlacelists.
        ApiFilter apiFilter = new ApiFilter.Builder()
                .alias(alias)
                .venueId(venue.getId())
                .build();

        getPlacelists(apiFilter, new ApiCallback<List<Placelist>>() {
            @Override
            public void onSuccess(@NonNull List<Placelist> result) {
                // The first placelist is passed on; an empty list becomes the local 404.
                if (result.size() > 0) {
                    callback.onSuccess(result.get(0));
                } else {
                    callback.onFailure(new PellatroApiError(404, "Object not found"));
                }
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                callback.onFailure(t);
            }
        });
    }

    @Override
    public void getPlacelistWithName(@NonNull final String name, @NonNull Venue venue, @NonNull final ApiCallback<Placelist> callback) {
        if (name.length() == 0) {
            callback.onFailure(new IllegalArgumentException("Name should not be empty"));
            return;
        }
        // The name variant of the placelist lookup, with the same first-match and 404 rules.
        ApiFilter apiFilter = new ApiFilter.Builder()
                .name(name)
                .venueId(venue.getId())
                .build();

        getPlacelists(apiFilter, new ApiCallback<List<Placelist>>() {
            @Override
            public void onSuccess(@NonNull List<Placelist> result) {
                if (result.size() > 0) {
                    callback.onSuccess(result.get(0));
                } else {
                    callback.onFailure(new PellatroApiError(404, "Object not found"));
                }
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                callback.onFailure(t);
            }
        });
    }

    @Override
    public void getPlacelists(@NonNull ApiFilter apiFilter, @NonNull final ApiCallback<List<Placelist>> callback) {
        // Filtered placelist listing. The alias and name lookups above reach the server through
        // here.
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
                .scheme(configuration.getServerScheme())
                .host(configuration.getServerHost())
                .addPathSegments(configuration.getServerApiPath() + "placeLists")
                .addQueryParameter("api_key", configuration.getApiKey());

        // Filter parameters must be appended before the URL is built.
        apiFilter.appendQueryParameters(urlBuilder);

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();

        Call call = httpClient.newCall(request);
        call.enqueue(new ApiCallbackHelper<>(callback, Parser::parsePlacelists));
    }

    @Override
    public void getPlaces(@NonNull ApiFilter apiFilter, @NonNull final ApiCallback<List<Place>> callback) {
        // Filtered place listing, used by getPlaceWithAlias and getPlaceWithName.
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
                .scheme(configuration.getServerScheme())
                .host(configuration.getServerHost())
                .addPathSegments(configuration.getServerApiPath() + "places")
                .addQueryParameter("api_key", configuration.getApiKey());

        // The filter adds its own query parameters after api_key.
        apiFilter.appendQueryParameters(urlBuilder);

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();

        Call call = httpClient.newCall(request);
        call.enqueue(new ApiCallbackHelper<>(callback, Parser::parsePlaces));
    }

    @Override
    public void getPlacesForPlacelist(@NonNull String placeListId, @NonNull final ApiCallback<List<Place>> callback) {
        // An empty placelist id fails synchronously.
        if (placeListId.length() == 0) {
            callback.onFailure(new IllegalArgumentException("Id should not be empty"));
            return;
        }
        // A nested path, placeLists/{id}/places. The reply is parsed into a list of Place, as in
        // getPlaces.
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
                .scheme(configuration.getServerScheme())
                .host(configuration.getServerHost())
                .addPathSegments(configuration.getServerApiPath() + "placeLists/" + placeListId + "/places")
                .addQueryParameter("api_key", configuration.getApiKey());

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();

        Call call = httpClient.newCall(request);
        call.enqueue(new ApiCallbackHelper<>(callback, Parser::parsePlaces));
    }

    @Override
    public void getUniverse(@NonNull String universeId, @NonNull final ApiCallback<Universe> callback) {

        // Unlike most id lookups in this class, universeId is not checked for emptiness before it
        // is joined into the path.
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
                .scheme(configuration.getServerScheme())
                .host(configuration.getServerHost())
                .addPathSegments(configuration.getServerApiPath() + "universes/" + universeId)
                .addQueryParameter("api_key", configuration.getApiKey());

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();

        Call call = httpClient.newCall(request);
        call.enqueue(new ApiCallbackHelper<>(callback, Parser::parseUniverse));
    }

    @Override
    public void getUniverses(@NonNull ApiFilter apiFilter, @NonNull final ApiCallback<List<Universe>> callback) {
        // Filtered universe listing, parsed by the same parseUniverses as the venue-scoped list.
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
                .scheme(configuration.getServerScheme())
                .host(configuration.getServerHost())
                .addPathSegments(configuration.getServerApiPath() + "universes")
                .addQueryParameter("api_key", configuration.getApiKey());

        // Filter parameters follow api_key in the query string.
        apiFilter.appendQueryParameters(urlBuilder);
        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();

        Call call = httpClient.newCall(request);
        call.enqueue(new ApiCallbackHelper<>(callback, Parser::parseUniverses));
    }

    @Override
    public void getUserInfo(@NonNull final ApiCallback<UserInfo> callback) {
        // No user id is sent: the fixed path users/me plus the api_key is all the request carries.
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
                .scheme(configuration.getServerScheme())
                .host(configuration.getServerHost())
                .addPathSegments(configuration.getServerApiPath() + "users/me")
                .addQueryParameter("api_key", configuration.getApiKey());

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();

        Call call = httpClient.newCall(request);
        call.enqueue(new ApiCallbackHelper<>(callback, Parser::parseUser));
    }

    @Override
    public void getVenue(@NonNull String venueId, @NonNull final ApiCallback<Venue> callback) {
        // venueId is joined into the path without an emptiness check.
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
                .scheme(configuration.getServerScheme())
                .host(configuration.getServerHost())
                .addPathSegments(configuration.getServerApiPath() + "venues/" + venueId)
                .addQueryParameter("api_key", configuration.getApiKey());

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();

        Call call = httpClient.newCall(request);
        call.enqueue(new ApiCallbackHelper<>(callback, Parser::parseVenue));
    }

    @Override
    public void getVenueWithAlias(@NonNull final String alias, @NonNull final ApiCallback<Venue> callback) {
        if (alias.length() == 0) {
            callback.onFailure(new IllegalArgumentException("Alias should not be empty"));
            return;
        }
        // The filter carries only the alias, with no venue id, because venues are not nested under
        // another object here.
        ApiFilter apiFilter = new ApiFilter.Builder()
                .alias(alias)
                .build();

        getVenues(apiFilter, new ApiCallback<List<Venue>>() {
            @Override
            public void onSuccess(@NonNull List<Venue> result) {
                // The first venue in the server's order is returned; an empty list becomes the
                // local 404.
                if (result.size() > 0) {
                    callback.onSuccess(result.get(0));
                } else {
                    callback.onFailure(new PellatroApiError(404, "Object not found"));
                }
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                callback.onFailure(t);
            }
        });
    }

    @Override
    public void getVenueWithName(@NonNull final String name, @NonNull final ApiCallback<Venue> callback) {
        if (name.length() == 0) {
            callback.onFailure(new IllegalArgumentException("Name should not be empty"));
            return;
        }
        // The name-only filter follows the same first-match rule as the alias lookup.
        ApiFilter apiFilter = new ApiFilter.Builder()
                .name(name)
                .build();

        getVenues(apiFilter, new ApiCallback<List<Venue>>() {
            @Override
            public void onSuccess(@NonNull List<Venue> result) {
                // A single match or many: the caller always receives only result.get(0).
                if (result.size() > 0) {
                    callback.onSuccess(result.get(0));
                } else {
                    callback.onFailure(new PellatroApiError(404, "Object not found"));
                }
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                callback.onFailure(t);
            }
        });
    }

    @Override
    public void getVenues(@NonNull ApiFilter apiFilter, @NonNull final ApiCallback<List<Venue>> callback) {
        // Filtered venue listing, shared by both venue lookups above.
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
                .scheme(configuration.getServerScheme())
                .host(configuration.getServerHost())
                .addPathSegments(configuration.getServerApiPath() + "venues")
                .addQueryParameter("api_key", configuration.getApiKey());

        apiFilter.appendQueryParameters(urlBuilder);

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();

        Call call = httpClient.newCall(request);
        call.enqueue(new ApiCallbackHelper<>(callback, Parser::parseVenues));
    }

    @Override
    public void search(@NonNull SearchParams searchParams, @NonNull final ApiCallback<List<PellatroObject>> callback) {

        // Search parameters travel in the POST body; only api_key goes into the query string.
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
                .scheme(configuration.getServerScheme())
                .host(configuration.getServerHost())
                .addPathSegments(configuration.getServerApiPath() + "search")
                .addQueryParameter("api_key", configuration.getApiKey());

        // No try is needed: the method declares no checked exception, so toJson cannot throw a
        // checked JSONException here. Its JSON text becomes the body.
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, searchParams.toJson().toString());
        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .post(requestBody)
                .build();

        Call call = httpClient.newCall(request);
        call.enqueue(new ApiCallbackHelper<>(callback, Parser::parseSearchResponse));
    }

    @Override
    public void signin(@NonNull String token, @NonNull final ApiCallback<Boolean> callback) {

        // The path sits directly under the host, without the configured API path, and carries no
        // api_key. The token is placed in the path as given, so a '/' inside it splits into extra
        // segments.
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
                .scheme(configuration.getServerScheme())
                .host(configuration.getServerHost())
                .addPathSegments("auth/token/" + token);

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();

        Call call = httpClient.newCall(request);
        // The result is the Boolean produced by parseSignin.
        call.enqueue(new ApiCallbackHelper<>(callback, PellatroApiImpl::parseSignin));
    }

    @Override
    public void signout(@NonNull final ApiCallback<Boolean> callback) {

        // Also outside the API path and without api_key. The trailing slash gives an empty last
        // segment, so the URL ends in /auth/signout/.
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
                .scheme(configuration.getServerScheme())
                .host(configuration.getServerHost())
                .addPathSegments("auth/signout/");

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();

        Call call = httpClient.newCall(request);
        call.enqueue(new ApiCallbackHelper<>(callback, PellatroApiImpl::parseSignout));
    }

    /**
     * Package-private and paged. The callback gets onNext for each page that has a following page,
     * then onSuccess with the last page. Three pages give onNext(p1), onNext(p2), onSuccess(p3).
     */
    void getContentVenuePlaces(String venueId, String organizationId, boolean onlyOfflineContent, ApiCallback<JSONArray> callback) {

        // Handles only the first page. Each later page is fetched by fetchPagedPlaces, with an
        // equivalent callback.
        final ApiCallback<JSONObject> pageCallback = new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(@NonNull JSONObject result) {
                try {
                    // optString gives the string "null" when "next" holds JSON null, which the
                    // comparison below treats as the last page.
                    String next = result.optString("next");
                    if (next == null || next.equals("null")) {
                        callback.onSuccess(result.getJSONArray("places"));
                    } else {
                        // The page is handed on before the next one is requested, so pages arrive
                        // in server order. Only one request is in flight at a time.
                        callback.onNext(result.getJSONArray("places"));
                        fetchPagedPlaces(next, callback);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                // A failure on the first page goes straight to the caller, and no further pages
                // are requested.
                callback.onFailure(t);
            }
        };

        // organizationId is sent as the universeId query parameter, and onlyOfflineContent as the
        // literal "true" or "false".
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
                .scheme(configuration.getServerScheme())
                .host(configuration.getServerHost())
                .addPathSegments(configuration.getServerApiPath() + "content/venues/" + venueId + "/places")
                .addQueryParameter("api_key", configuration.getApiKey())
                .addQueryParameter("universeId", organizationId)
                .addQueryParameter("offline", String.valueOf(onlyOfflineContent));

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();

        Call call = httpClient.newCall(request);
        // The pages are parsed as raw JSONObject, so pageCallback can read "next" and "places"
        // itself.
        call.enqueue(new ApiCallbackHelper<JSONObject>(pageCallback, Parser::parseJSONObject));
    }

    public void hasChanged(@NonNull String venueId, @NonNull String universeId, long since, @NonNull final ApiCallback<Boolean> callback) {
        // Wrapping since in Date treats it as milliseconds since the epoch. This logs that instant
        // at info level under the "Debug" tag.
        Log.i("Debug", "Has changed " + new Date(since));
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
                .scheme(configuration.getServerScheme())
                .host(configuration.getServerHost())
                .addPathSegments(this.configuration.getServerApiPath() + "venues/" + venueId + "/hasChanged")
                .addQueryParameter("api_key", configuration.getApiKey())
                .addQueryParameter("universeId", universeId)
                .addQueryParameter("since", "" + since);

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();

        Call call = httpClient.newCall(request);
        call.enqueue(new ApiCallbackHelper<>(callback, Parser::parseHasChangedResponse));
    }

    /**
     * The single-object counterpart of getContentVenuePlaces. It uses the same universeId and
     * offline parameters, but the body comes back unparsed as one JSONObject, with no paging.
     */
    void getContentVenue(String venueId, String organizationId, boolean onlyOfflineContent, final ApiCallback<JSONObject> callback) {
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
                .scheme(configuration.getServerScheme())
                .host(configuration.getServerHost())
                .addPathSegments(this.configuration.getServerApiPath() + "content/venues/" + venueId)
                .addQueryParameter("api_key", configuration.getApiKey())
                .addQueryParameter("universeId", organizationId)
                .addQueryParameter("offline", String.valueOf(onlyOfflineContent));

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();

        Call call = httpClient.newCall(request);
        call.enqueue(new ApiCallbackHelper<>(callback, Parser::parseJSONObject));
    }

    @Override
    public void getDirection(@NonNull DirectionPoint from, @NonNull List<? extends DirectionPoint> toPoints,
                             boolean isAccessible, @NonNull final ApiCallback<Direction> callback) {
        // The multi-destination overload. Destinations are converted in list order, and an empty
        // list is sent without a local check.
        DirectionRequestObject directionRequestObject = new DirectionRequestObject();
        directionRequestObject.setFrom(from.toDirectionWrapper());
        List<DirectionPointWrapper> toList = new ArrayList<>();
        for (DirectionPoint directionPoint : toPoints) {
            toList.add(directionPoint.toDirectionWrapper());
        }
        directionRequestObject.setTo(toList);
        directionRequestObject.setAccessible(isAccessible);

        // This posts to the same directions endpoint and uses the same parser as the
        // single-destination overload; only the "to" list differs.
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
                .scheme(configuration.getServerScheme())
                .host(configuration.getServerHost())
                .addPathSegments(configuration.getServerApiPath() + "directions")
                .addQueryParameter("api_key", configuration.getApiKey());

        RequestBody requestBody = null;
        try {
            // A serialization failure gives the local 400 error, and nothing is sent.
            requestBody = RequestBody.create(JSON_MEDIA_TYPE, DirectionRequestSerializer.serializeDirectionRequest(directionRequestObject).toString());
        } catch (JSONException e) {
            callback.onFailure(new PellatroApiError(400, "Serialization error"));
            return;
        }

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .post(requestBody)
                .build();

        Call call = httpClient.newCall(request);
        call.enqueue(new ApiCallbackHelper<>(callback, Parser::parseDirection));
    }

    // Follows the "next" links, passing each page of places on until the last one
    private void fetchPagedPlaces(String nextUrl, final ApiCallback<JSONArray> callback) {
        // Repeats the first-page handling, so every page after the first follows the same onNext
        // or onSuccess rule. The method does not build up the call stack: each nested call only
        // enqueues a request and returns.
        final ApiCallback<JSONObject> pageCallback = new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(@NonNull JSONObject result) {
                try {
                    // The string "null" marks the last page, as in getContentVenuePlaces.
                    String next = result.optString("next");
                    if (next == null || next.equals("null")) {
                        callback.onSuccess(result.getJSONArray("places"));
                    } else {
                        callback.onNext(result.getJSONArray("places"));
                        // The next request is made only after this page has been handed on. The
                        // chain ends at the first page without a next link, or at the first
                        // failure.
                        fetchPagedPlaces(next, callback);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                callback.onFailure(t);
            }
        };


        // The next link is used exactly as the server sent it, so api_key and the other parameters
        // are present only if the link carries them. url(String) throws IllegalArgumentException
        // for a link it cannot parse.
        Request request = new Request.Builder()
                .url(nextUrl)
                .build();

        Call call = httpClient.newCall(request);
        // Later pages use the same raw JSONObject parser as the first page.
        call.enqueue(new ApiCallbackHelper<>(pageCallback, Parser::parseJSONObject));
    }

    @Override
    public void getDirection(@NonNull DirectionPoint from, @NonNull List<? extends DirectionPoint> toPoints,
                             @NonNull List<? extends DirectionPoint> waypoints, boolean isAccessible,
                             boolean waypointsOptimize, @NonNull final ApiCallback<Direction> callback) {
        // The waypoints overload with several destinations. Destinations and waypoints are each
        // converted in list order.
        DirectionRequestObject directionRequestObject = new DirectionRequestObject();
        directionRequestObject.setFrom(from.toDirectionWrapper());
        List<DirectionPointWrapper> toList = new ArrayList<>();
        for (DirectionPoint directionPoint : toPoints) {
            toList.add(directionPoint.toDirectionWrapper());
        }
        directionRequestObject.setTo(toList);
        // Waypoint order is kept in the list, and an empty waypoints list is sent as an empty
        // list.
        List<DirectionPointWrapper> waypointList = new ArrayList<>();
        for (DirectionPoint waypoint : waypoints) {
            waypointList.add(waypoint.toDirectionWrapper());
        }
        directionRequestObject.setWaypoints(waypointList);
        directionRequestObject.setAccessible(isAccessible);
        // waypointsOptimize is set only in the two waypoint overloads; the other direction
        // requests never set it.
        directionRequestObject.setWaypointOptimize(waypointsOptimize);

        HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
                .scheme(configuration.getServerScheme())
                .host(configuration.getServerHost())
                .addPathSegments(configuration.getServerApiPath() + "directions")
                .addQueryParameter("api_key", configuration.getApiKey());

        RequestBody requestBody = null;
        try {
            requestBody = RequestBody.create(JSON_MEDIA_TYPE, DirectionRequestSerializer.serializeDirectionRequest(directionRequestObject).toString());
        } catch (JSONException e) {
            callback.onFailure(new PellatroApiError(400, "Serialization error"));
            return;
        }

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .post(requestBody)
                .build();

        Call call = httpClient.newCall(request);
        call.enqueue(new ApiCallbackHelper<>(callback, Parser::parseDirection));
    }

    @Override
    public void getDirection(@NonNull DirectionPoint from, @NonNull DirectionPoint toPoint,
                             @NonNull List<? extends DirectionPoint> waypoints, boolean isAccessible,
                             boolean waypointsOptimize, @NonNull final ApiCallback<Direction> callback) {
        // The single-destination waypoints overload: the destination is wrapped in a one-element
        // list, and waypoints are converted in order.
        DirectionRequestObject directionRequestObject = new DirectionRequestObject();
        directionRequestObject.setFrom(from.toDirectionWrapper());
        DirectionPointWrapper to = toPoint.toDirectionWrapper();
        List<DirectionPointWrapper> toList = new ArrayList<>();
        toList.add(to);
        directionRequestObject.setTo(toList);

        List<DirectionPointWrapper> waypointList = new ArrayList<>();
        for (DirectionPoint waypoint : waypoints) {
            waypointList.add(waypoint.toDirectionWrapper());
        }
        directionRequestObject.setWaypoints(waypointList);
        directionRequestObject.setAccessible(isAccessible);
        // As in the other waypoint overload, the accessibility flag and the optimize flag are both
        // set before serialization.
        directionRequestObject.setWaypointOptimize(waypointsOptimize);

        HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
                .scheme(configuration.getServerScheme())
                .host(configuration.getServerHost())
                .addPathSegments(configuration.getServerApiPath() + "directions")
                .addQueryParameter("api_key", configuration.getApiKey());

        RequestBody requestBody = null;
        try {
            // Any JSONException from the serializer turns into the local 400 error and returns, so
            // no request is sent.
            requestBody = RequestBody.create(JSON_MEDIA_TYPE, DirectionRequestSerializer.serializeDirectionRequest(directionRequestObject).toString());
        } catch (JSONException e) {
            callback.onFailure(new PellatroApiError(400, "Serialization error"));
            return;
        }

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .post(requestBody)
                .build();

        Call call = httpClient.newCall(request);
        call.enqueue(new ApiCallbackHelper<>(callback, Parser::parseDirection));
    }
}
