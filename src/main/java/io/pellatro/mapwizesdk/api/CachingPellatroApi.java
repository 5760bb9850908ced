/*
 * Chooses, for most requests, between three paths: pass it straight to the remote implementation,
 * answer it wholly from the local VenueDao, or try the DAO and fall back to the remote call on a
 * miss. List queries and venue-wide lists decide on the caller's thread whether the venue and
 * universe are stored. They then either read the full answer from the DAO or go remote, with no
 * fallback between the two. Lookups of one venue, layer, place or placelist by id, alias or name,
 * and two-point directions, do the cache read and any remote fallback inside one background task.
 * The constructor opens the DAO's database before the remote clients are built.
 */
package io.pellatro.mapwizesdk.api;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import io.pellatro.mapwizesdk.core.PellatroConfiguration;

import java.util.List;

import org.json.JSONException;

/**
 * Implements PellatroApi by answering from the local VenueDao when it holds the data and by
 * delegating to PellatroApiImpl otherwise. Cache lookups run on AsyncTask's background executor, so
 * a callback served from the cache fires on a worker thread, not on the caller's thread.
 */
class CachingPellatroApi implements PellatroApi {

    private VenueApi directionService;
    private PellatroApiImpl remoteApi;
    /**
     * Single VenueDao instance read by every cache-backed path here and handed to
     * DirectionCalculator for local routing; its database is opened in the constructor.
     */
    private VenueDao cache;

    /**
     * The database is opened before anything else is created, so the DAO is ready by the time any
     * request method can run; each CachingPellatroApi opens its own VenueDao.
     */
    CachingPellatroApi(@NonNull PellatroConfiguration apiConfiguration) {
        cache = new VenueDao();
        cache.openDatabase(apiConfiguration.getContext());
        remoteApi = new PellatroApiImpl(apiConfiguration);
        directionService = new VenueApi(apiConfiguration);
    }

    VenueApi getDirectionService() {
        return directionService;
    }

    VenueDao getCache() {
        return cache;
    }

    PellatroApiImpl getRemoteApi() {
        return remoteApi;
    }


    @Override
    public void getAccess(@NonNull String accessKey, @NonNull ApiCallback<Boolean> callback) {
        // Access checks, sign-in and sign-out, URL parsing, user info, distances and venue or
        // universe lists never touch the cache and go straight to the remote API.
        remoteApi.getAccess(accessKey, callback);
    }

    @Override
    public void getAccessibleUniversesForVenue(@NonNull String venueId, @NonNull ApiCallback<List<Universe>> callback) {
        // hasPendingVenueUniverses is evaluated synchronously on the caller's thread; when it is
        // true the list comes only from the DAO, even if that list is empty, and the remote API is
        // not asked.
        if (cache.hasPendingVenueUniverses(venueId)) {
            AsyncTask.execute(() -> accessibleUniversesFromCache(venueId, callback));
        } else {
            remoteApi.getAccessibleUniversesForVenue(venueId, callback);
        }
    }

    @Override
    public void getDirection(@NonNull DirectionPoint from, @NonNull DirectionPoint to, boolean accessible, @NonNull ApiCallback<Direction> callback) {
        // Only this two-point form is tried locally; computeDirectionOrRemote runs on a background
        // task and issues the remote request from that thread if the local graph gives no answer.
        AsyncTask.execute(() -> computeDirectionOrRemote(from, to, accessible, callback));
    }

    @Override
    public void getDirection(@NonNull DirectionPoint from, @NonNull DirectionPoint to, @NonNull List<? extends DirectionPoint> destinations, boolean accessible, boolean optimize, @NonNull ApiCallback<Direction> callback) {
        // Forms with waypoint destinations, several targets or an optimize flag are never computed
        // locally.
        remoteApi.getDirection(from, to, destinations, accessible, optimize, callback);
    }

    @Override
    public void getDirection(@NonNull DirectionPoint from, @NonNull List<? extends DirectionPoint> to, boolean accessible, @NonNull ApiCallback<Direction> callback) {
        remoteApi.getDirection(from, to, accessible, callback);
    }

    @Override
    public void getDirection(@NonNull DirectionPoint from, @NonNull List<? extends DirectionPoint> to, @NonNull List<? extends DirectionPoint> destinations, boolean accessible, boolean optimize, @NonNull ApiCallback<Direction> callback) {
        remoteApi.getDirection(from, to, destinations, accessible, optimize, callback);
    }

    @Override
    public void getDistances(@NonNull DirectionPoint from, @NonNull List<? extends DirectionPoint> to, boolean accessible, boolean optimize, @NonNull ApiCallback<DistanceResponse> callback) {
        remoteApi.getDistances(from, to, accessible, optimize, callback);
    }

    @Override
    public void getLayer(@NonNull String layerId, @NonNull ApiCallback<Layer> callback) {
        // Layer, place, placelist and venue lookups by id, alias or name always start a background
        // task, even when the DAO holds the answer, so the DAO is never queried on the calling
        // thread.
        AsyncTask.execute(() -> layerFromCacheOrRemote(layerId, callback));
    }

    @Override
    public void getLayerWithAlias(@NonNull String layerAlias, @NonNull Venue venue, @NonNull ApiCallback<Layer> callback) {
        AsyncTask.execute(() -> layerWithAliasFromCacheOrRemote(layerAlias, venue, callback));
    }

    @Override
    public void getLayerWithName(@NonNull String layerName, @NonNull Venue venue, @NonNull ApiCallback<Layer> callback) {
        AsyncTask.execute(() -> layerWithNameFromCacheOrRemote(layerName, venue, callback));
    }

    @Override
    public void getLayers(@NonNull ApiFilter filter, @NonNull ApiCallback<List<Layer>> callback) {
        // isCachedFilter requires both a venue id and a universe id that the DAO holds; otherwise
        // the whole request goes remote. For example, a filter with only a venue id is sent to the
        // server even when that venue is stored.
        if (isCachedFilter(filter)) {
            AsyncTask.execute(() -> layersFromCache(filter, callback));
        } else {
            remoteApi.getLayers(filter, callback);
        }
    }

    @Override
    public void getMainFromsForVenue(@NonNull String venueId, @NonNull ApiCallback<List<Place>> callback) {
        // Same pre-check as getAccessibleUniversesForVenue: a venue passing
        // hasPendingVenueUniverses is answered only from the DAO.
        if (cache.hasPendingVenueUniverses(venueId)) {
            AsyncTask.execute(() -> mainFromsFromCache(venueId, callback));
        } else {
            remoteApi.getMainFromsForVenue(venueId, callback);
        }
    }

    @Override
    public void getMainSearchesForVenue(@NonNull String venueId, @NonNull ApiCallback<List<PellatroObject>> callback) {
        if (cache.hasPendingVenueUniverses(venueId)) {
            AsyncTask.execute(() -> mainSearchesFromCache(venueId, callback));
        } else {
            remoteApi.getMainSearchesForVenue(venueId, callback);
        }
    }

    @Override
    public void getParsedUrlObject(@NonNull String url, @NonNull ApiCallback<ParsedUrlObject> callback) {
        remoteApi.getParsedUrlObject(url, callback);
    }

    @Override
    public void getPlace(@NonNull String placeId, @NonNull ApiCallback<Place> callback) {
        AsyncTask.execute(() -> placeFromCacheOrRemote(placeId, callback));
    }

    @Override
    public void getPlaceWithAlias(@NonNull String placeAlias, @NonNull Venue venue, @NonNull ApiCallback<Place> callback) {
        AsyncTask.execute(() -> placeWithAliasFromCacheOrRemote(placeAlias, venue, callback));
    }

    @Override
    public void getPlaceWithName(@NonNull String placeName, @NonNull Venue venue, @NonNull ApiCallback<Place> callback) {
        AsyncTask.execute(() -> placeWithNameFromCacheOrRemote(placeName, venue, callback));
    }

    @Override
    public void getPlacelist(@NonNull String placelistId, @NonNull ApiCallback<Placelist> callback) {
        AsyncTask.execute(() -> placelistFromCacheOrRemote(placelistId, callback));
    }

    @Override
    public void getPlacelistWithAlias(@NonNull String placelistAlias, @NonNull Venue venue, @NonNull ApiCallback<Placelist> callback) {
        AsyncTask.execute(() -> placelistWithAliasFromCacheOrRemote(placelistAlias, venue, callback));
    }

    @Override
    public void getPlacelistWithName(@NonNull String placelistName, @NonNull Venue venue, @NonNull ApiCallback<Placelist> callback) {
        AsyncTask.execute(() -> placelistWithNameFromCacheOrRemote(placelistName, venue, callback));
    }

    @Override
    public void getPlacelists(@NonNull ApiFilter filter, @NonNull ApiCallback<List<Placelist>> callback) {
        if (isCachedFilter(filter)) {
            AsyncTask.execute(() -> placelistsFromCache(filter, callback));
        } else {
            remoteApi.getPlacelists(filter, callback);
        }
    }

    @Override
    public void getPlaces(@NonNull ApiFilter filter, @NonNull ApiCallback<List<Place>> callback) {
        if (isCachedFilter(filter)) {
            AsyncTask.execute(() -> placesFromCache(filter, callback));
        } else {
            remoteApi.getPlaces(filter, callback);
        }
    }

    @Override
    public void getPlacesForPlacelist(@NonNull String placelistId, @NonNull ApiCallback<List<Place>> callback) {
        AsyncTask.execute(() -> placesForPlacelistFromCacheOrRemote(placelistId, callback));
    }

    @Override
    public void getUniverse(@NonNull String universeId, @NonNull ApiCallback<Universe> callback) {
        // Answers at once on the caller's thread, before this method returns, with a Universe
        // built from the id alone; neither the DAO nor the remote API is consulted.
        callback.onSuccess(new Universe(universeId, ""));
    }

    @Override
    public void getUniverses(@NonNull ApiFilter filter, @NonNull ApiCallback<List<Universe>> callback) {
        remoteApi.getUniverses(filter, callback);
    }

    @Override
    public void getUserInfo(@NonNull ApiCallback<UserInfo> callback) {
        remoteApi.getUserInfo(callback);
    }

    @Override
    public void getVenue(@NonNull String venueId, @NonNull ApiCallback<Venue> callback) {
        AsyncTask.execute(() -> venueFromCacheOrRemote(venueId, callback));
    }

    @Override
    public void getVenueWithAlias(@NonNull String venueAlias, @NonNull ApiCallback<Venue> callback) {
        AsyncTask.execute(() -> venueWithAliasFromCacheOrRemote(venueAlias, callback));
    }

    @Override
    public void getVenueWithName(@NonNull String venueName, @NonNull ApiCallback<Venue> callback) {
        AsyncTask.execute(() -> venueWithNameFromCacheOrRemote(venueName, callback));
    }

    @Override
    public void getVenues(@NonNull ApiFilter filter, @NonNull ApiCallback<List<Venue>> callback) {
        remoteApi.getVenues(filter, callback);
    }

    @Override
    public void search(@NonNull SearchParams params, @NonNull ApiCallback<List<PellatroObject>> callback) {
        // Search is served locally only when the params name both a venue and a universe stored in
        // the DAO, checked by isCachedSearch on the caller's thread.
        if (isCachedSearch(params)) {
            AsyncTask.execute(() -> searchFromCache(params, callback));
        } else {
            remoteApi.search(params, callback);
        }
    }

    @Override
    public void signin(@NonNull String accessKey, @NonNull ApiCallback<Boolean> callback) {
        remoteApi.signin(accessKey, callback);
    }

    @Override
    public void signout(@NonNull ApiCallback<Boolean> callback) {
        remoteApi.signout(callback);
    }

    /**
     * A null from the DAO is the miss signal; the same callback is then handed to the remote API,
     * so the caller gets the result through one callback whichever source answered. The remote
     * call starts from the background thread.
     */
    private void venueFromCacheOrRemote(String venueId, ApiCallback<Venue> callback) {
        Venue venue = cache.getVenue(venueId);
        if (venue != null) {
            callback.onSuccess(venue);
        } else {
            remoteApi.getVenue(venueId, callback);
        }
    }

    /**
     * Same miss-then-remote pattern as venueFromCacheOrRemote, keyed by alias instead of id.
     */
    private void venueWithAliasFromCacheOrRemote(String venueAlias,  ApiCallback<Venue> callback) {
        Venue venue = cache.getVenueByAlias(venueAlias);
        if (venue != null) {
            callback.onSuccess(venue);
        } else {
            remoteApi.getVenueWithAlias(venueAlias, callback);
        }
    }

    private void venueWithNameFromCacheOrRemote(String venueName, ApiCallback<Venue> callback) {
        Venue venue = cache.getVenueByName(venueName);
        if (venue != null) {
            callback.onSuccess(venue);
        } else {
            remoteApi.getVenueWithName(venueName, callback);
        }
    }

    private void layerFromCacheOrRemote(String layerId,  ApiCallback<Layer> callback) {
        Layer layer = cache.getLayer(layerId);
        if (layer != null) {
            callback.onSuccess(layer);
        } else {
            remoteApi.getLayer(layerId, callback);
        }
    }

    /**
     * The DAO lookup is scoped to the venue's id, so the alias is matched only within the given
     * venue; the remote call receives the whole Venue.
     */
    private void layerWithAliasFromCacheOrRemote(String layerAlias, Venue venue, ApiCallback<Layer> callback) {
        Layer layer = cache.getLayerByAlias(layerAlias, venue.getId());
        if (layer != null) {
            callback.onSuccess(layer);
        } else {
            remoteApi.getLayerWithAlias(layerAlias, venue, callback);
        }
    }

    private void layerWithNameFromCacheOrRemote(String layerName, Venue venue, ApiCallback<Layer> callback) {
        Layer layer = cache.getLayerByName(layerName, venue.getId());
        if (layer != null) {
            callback.onSuccess(layer);
        } else {
            remoteApi.getLayerWithName(layerName, venue, callback);
        }
    }

    private void placeFromCacheOrRemote(String placeId, ApiCallback<Place> callback) {
        Place place = cache.getPlace(placeId);
        if (place != null) {
            callback.onSuccess(place);
        } else {
            remoteApi.getPlace(placeId, callback);
        }
    }

    private void placeWithAliasFromCacheOrRemote(String placeAlias, Venue venue, ApiCallback<Place> callback) {
        Place place = cache.getPlaceByAlias(placeAlias, venue.getId());
        if (place != null) {
            callback.onSuccess(place);
        } else {
            remoteApi.getPlaceWithAlias(placeAlias, venue, callback);
        }
    }

    private void placeWithNameFromCacheOrRemote(String placeName, Venue venue, ApiCallback<Place> callback) {
        Place place = cache.getPlaceByName(placeName, venue.getId());
        if (place != null) {
            callback.onSuccess(place);
        } else {
            remoteApi.getPlaceWithName(placeName, venue, callback);
        }
    }

    private void placelistFromCacheOrRemote(String placelistId, ApiCallback<Placelist> callback) {
        Placelist placelist = cache.getPlacelist(placelistId);
        if (placelist != null) {
            callback.onSuccess(placelist);
        } else {
            remoteApi.getPlacelist(placelistId, callback);
        }
    }

    private void placelistWithAliasFromCacheOrRemote(String placelistAlias, Venue venue, ApiCallback<Placelist> callback) {
        Placelist placelist = cache.getPlacelistByAlias(placelistAlias, venue.getId());
        if (placelist != null) {
            callback.onSuccess(placelist);
        } else {
            remoteApi.getPlacelistWithAlias(placelistAlias, venue, callback);
        }
    }

    private void placelistWithNameFromCacheOrRemote(String placelistName, Venue venue, ApiCallback<Placelist> callback) {
        Placelist placelist = cache.getPlacelistByName(placelistName, venue.getId());
        if (placelist != null) {
            callback.onSuccess(placelist);
        } else {
            remoteApi.getPlacelistWithName(placelistName, venue, callback);
        }
    }

    /**
     * Unlike the single-object lookups, the miss test here is an empty list. A placelist whose
     * places are not stored, or that has no places, is therefore always fetched remotely.
     */
    private void placesForPlacelistFromCacheOrRemote(String placelistId, ApiCallback<List<Place>> callback) {
        List<Place> places = cache.getPlacesOfPlacelist(placelistId);
        if (!places.isEmpty()) {
            callback.onSuccess(places);
        } else {
            remoteApi.getPlacesForPlacelist(placelistId, callback);
        }
    }

    /**
     * The cache-only helpers below pass whatever the DAO returns straight to onSuccess; their
     * callers have already decided the data is stored, so there is no fallback.
     */
    private void accessibleUniversesFromCache(String venueId, ApiCallback<List<Universe>> callback) {
        callback.onSuccess(cache.getAccessibleUniverses(venueId));
    }

    private void layersFromCache(ApiFilter filter, ApiCallback<List<Layer>> callback) {
        callback.onSuccess(cache.getLayers(filter.getVenueId(), filter.getUniverseId()));
    }

    private void placelistsFromCache(ApiFilter filter, ApiCallback<List<Placelist>> callback) {
        callback.onSuccess(cache.getPlacelistsForUniverse(filter.getVenueId(), filter.getUniverseId()));
    }

    private void placesFromCache(ApiFilter filter, ApiCallback<List<Place>> callback) {
        callback.onSuccess(cache.getVisiblePlaces(filter.getVenueId(), filter.getUniverseId()));
    }

    private void searchFromCache(SearchParams params, ApiCallback<List<PellatroObject>> callback) {
        callback.onSuccess(cache.search(params));
    }

    private void mainSearchesFromCache(String venueId, ApiCallback<List<PellatroObject>> callback) {
        callback.onSuccess(cache.getMainSearches(venueId));
    }

    private void mainFromsFromCache(String venueId, ApiCallback<List<Place>> callback) {
        callback.onSuccess(cache.getMainFroms(venueId));
    }

    /**
     * Both a null result and a JSONException count as a miss: the exception's stack trace is
     * printed and the remote API is asked with the same arguments. The return after onSuccess
     * stops a local answer from also triggering the remote call.
     */
    private void computeDirectionOrRemote(DirectionPoint from, DirectionPoint to, boolean accessible, ApiCallback<Direction> callback) {
        try {
            Direction direction = DirectionCalculator.computeDirection(cache, from, to, accessible);
            if (direction != null) {
                callback.onSuccess(direction);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        remoteApi.getDirection(from, to, accessible, callback);
    }

    /**
     * The null checks short-circuit before hasVenueUniverse, so the DAO is only queried with a
     * complete venue and universe pair.
     */
    private boolean isCachedFilter(@NonNull ApiFilter filter) {
        return filter.getVenueId() != null && filter.getUniverseId() != null && cache.hasVenueUniverse(filter.getVenueId(), filter.getUniverseId());
    }

    /**
     * Same rule as isCachedFilter, applied to search parameters: a missing venue or universe id
     * gives false without querying the DAO.
     */
    private boolean isCachedSearch(@NonNull SearchParams searchParams) {
        if (searchParams.getVenueId() != null && searchParams.getUniverseId() != null ) {
            return cache.hasVenueUniverse(searchParams.getVenueId(), searchParams.getUniverseId());
        }
        return false;
    }


}
