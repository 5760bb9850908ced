/*
 * Declares the data operations: lookups of venues, places, placelists, universes and layers by
 * filter, id, alias or name; search; directions and distances; and account calls for user info,
 * access keys and sign-in. PellatroApiFactory hands out objects of this type.
 */
package io.pellatro.mapwizesdk.api;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Asynchronous access to Pellatro data. Every method returns void and delivers its result or error
 * through the callback.
 */
public interface PellatroApi {

    /**
     * The ApiFilter is the only selection input, and the answer is a list.
     */
    void getVenues(@NonNull ApiFilter apiFilter, @NonNull final ApiCallback<List<Venue>> callback);

    /**
     * Alias and name lookups take only the string and answer with a single Venue, as getVenue does
     * for an id.
     */
    void getVenueWithAlias(@NonNull String alias, @NonNull final ApiCallback<Venue> callback);

    void getVenueWithName(@NonNull String name, @NonNull final ApiCallback<Venue> callback);

    void getVenue(@NonNull String venueId, @NonNull final ApiCallback<Venue> callback);

    void getPlaces(@NonNull ApiFilter apiFilter, @NonNull final ApiCallback<List<Place>> callback);

    /**
     * Unlike getPlace, the alias and name variants also take a Venue. Placelists and layers follow
     * the same pattern.
     */
    void getPlaceWithAlias(@NonNull String alias, @NonNull Venue venue, @NonNull final ApiCallback<Place> callback);

    void getPlaceWithName(@NonNull String name, @NonNull Venue venue, @NonNull final ApiCallback<Place> callback);

    void getPlace(@NonNull String placeId, @NonNull final ApiCallback<Place> callback);

    /**
     * Both take the venue's alias rather than its id. Main searches answer with PellatroObjects,
     * which may be of mixed kinds, while main froms are places.
     */
    void getMainSearchesForVenue(@NonNull String alias, @NonNull final ApiCallback<List<PellatroObject>> callback);

    void getMainFromsForVenue(@NonNull String alias, @NonNull final ApiCallback<List<Place>> callback);

    /**
     * Every search option travels in SearchParams, and the results are PellatroObjects.
     */
    void search(@NonNull SearchParams params, @NonNull final ApiCallback<List<PellatroObject>> callback);

    void getPlacelists(@NonNull ApiFilter apiFilter, @NonNull final ApiCallback<List<Placelist>> callback);

    void getPlacelistWithAlias(@NonNull String alias, @NonNull Venue venue, @NonNull final ApiCallback<Placelist> callback);

    void getPlacelistWithName(@NonNull String name, @NonNull Venue venue, @NonNull final ApiCallback<Placelist> callback);

    void getPlacelist(@NonNull String placelistId, @NonNull final ApiCallback<Placelist> callback);

    /**
     * Takes only the placelist id and answers with places.
     */
    void getPlacesForPlacelist(@NonNull String placelistId, @NonNull final ApiCallback<List<Place>> callback);

    void getUniverses(@NonNull ApiFilter apiFilter, @NonNull final ApiCallback<List<Universe>> callback);

    void getUniverse(@NonNull String universeId, @NonNull final ApiCallback<Universe> callback);

    void getLayers(@NonNull ApiFilter apiFilter, @NonNull final ApiCallback<List<Layer>> callback);

    void getLayer(@NonNull String layerId, @NonNull final ApiCallback<Layer> callback);

    void getLayerWithAlias(@NonNull String alias, @NonNull Venue venue, @NonNull final ApiCallback<Layer> callback);

    void getLayerWithName(@NonNull String name, @NonNull Venue venue, @NonNull final ApiCallback<Layer> callback);

    /**
     * There are four getDirection overloads: one destination or a list of them, each with or
     * without waypoints and the multiModal flag. The short forms keep only the accessible flag.
     */
    void getDirection(@NonNull DirectionPoint from, @NonNull DirectionPoint to, @NonNull List<? extends DirectionPoint> waypoints,
                      boolean accessible, boolean multiModal, @NonNull final ApiCallback<Direction> callback);

    void getDirection(@NonNull DirectionPoint from, @NonNull List<? extends DirectionPoint> to, @NonNull List<? extends DirectionPoint> waypoints,
                      boolean accessible, boolean multiModal, @NonNull final ApiCallback<Direction> callback);

    void getDirection(@NonNull DirectionPoint from, @NonNull DirectionPoint to, boolean accessible, @NonNull final ApiCallback<Direction> callback);

    void getDirection(@NonNull DirectionPoint from, @NonNull List<? extends DirectionPoint> to, boolean accessible, @NonNull final ApiCallback<Direction> callback);

    /**
     * Takes one origin and several destinations and answers with a single DistanceResponse.
     */
    void getDistances(@NonNull DirectionPoint from, @NonNull List<? extends DirectionPoint> to, boolean exposeUniverse, boolean accessible, @NonNull final ApiCallback<DistanceResponse> callback);

    void getUserInfo(@NonNull final ApiCallback<UserInfo> callback);

    /**
     * getAccess, signin and signout answer with a Boolean, not with data.
     */
    void getAccess(@NonNull String accessKey, @NonNull final ApiCallback<Boolean> callback);

    void signin(@NonNull String key, @NonNull final ApiCallback<Boolean> callback);

    void signout(@NonNull final ApiCallback<Boolean> callback);

    /**
     * Takes a venue id, unlike the alias-based main search calls.
     */
    void getAccessibleUniversesForVenue(@NonNull String venueId, @NonNull final ApiCallback<List<Universe>> callback);

    /**
     * Turns a URL string into a ParsedUrlObject.
     */
    void getParsedUrlObject(@NonNull String url, @NonNull final ApiCallback<ParsedUrlObject> callback);

}
